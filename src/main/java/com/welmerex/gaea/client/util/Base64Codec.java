/*
 * Converts bytes to standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) and back,
 * using two lookup tables filled once in the static block. encodeChunked takes the input three
 * bytes at a time and maps each group to four table characters. It pads one or two leftover bytes
 * and can insert a CRLF after every 76 output characters. decode first passes the input through
 * stripInvalid, which drops line breaks and other bytes outside the alphabet, then turns each
 * complete 4-character group back into up to three bytes. A null array given to encode yields
 * null.
 */
package com.welmerex.gaea.client.util;

public class Base64Codec {

	private static final int EIGHTBIT = 8;
	private static final int SIXTEENBIT = 16;
	private static final int TWENTYFOURBITGROUP = 24;
	/**
	 * Output characters per line when chunking, not counting the line break.
	 */
	private static final int CHUNK_SIZE = 76;
	private static final byte PAD = (byte) '=';

	/**
	 * Written between chunks; it is package-visible.
	 */
	static final byte[] lineBreak;
	/**
	 * Maps an ASCII byte to its 6-bit value, or -1 for bytes outside the alphabet; '=' stays -1
	 * here and is handled separately.
	 */
	private static byte[] decodeTable;
	private static byte[] encodeTable;

	static {
		lineBreak = "\r\n".getBytes();
		decodeTable = new byte[255];
		encodeTable = new byte[64];
		int i, j;

		for (i = 0; i < 255; i++) {
			decodeTable[i] = -1;
		}

		// For example, 'C' maps to 2, 'c' maps to 28 and '3' maps to 55.
		for (i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		// This is the inverse of decodeTable: 0..25 give 'A'..'Z' (65 is 'A'), 26..51 give
		// 'a'..'z', and 52..61 give '0'..'9'.
		for (i = 0; i <= 25; i++) {
			encodeTable[i] = (byte) (65 + i);
		}

		for (i = 26, j = 0; i <= 51; i++, j++) {
			encodeTable[i] = (byte) (97 + j);
		}

		for (i = 52, j = 0; i <= 61; i++, j++) {
			encodeTable[i] = (byte) (48 + j);
		}

		encodeTable[62] = (byte) ('+');
		encodeTable[63] = (byte) ('/');
	}

	/**
	 * Accepts '=' (61) as well as any byte that has a decodeTable entry.
	 */
	private static boolean isValidChar(byte octect) {
		// Negative bytes are never Base64 characters and would index outside the table
		return (octect == 61 || octect >= 0 && decodeTable[octect] != -1);
	}

	public static byte[] encode(byte[] binaryData) {
		return encodeChunked(binaryData, false);
	}

	public static byte[] encodeChunked(byte[] binaryData, boolean isChunked) {
		byte[] encoded = null;
		int numberTriplets = 0;
		if (binaryData == null) {
			return null;
		}

		// The remainder is 0, 8 or 16, meaning 0, 1 or 2 bytes are left after the whole triplets;
		// 5 bytes give 40 bits, 1 triplet and remainder 16, so 8 output characters.
		int lengthDataBits = binaryData.length * EIGHTBIT;
		int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
		numberTriplets = lengthDataBits / TWENTYFOURBITGROUP;
		int length;
		if (fewerThan24bits != 0) {
			length = (numberTriplets + 1) * 4;
		} else {
			length = numberTriplets * 4;
		}

		int chunckCount = 0;
		if (isChunked) {
			if (lineBreak.length == 0) {
				chunckCount = 0;
			} else {
				// One break for each started 76-character line; 100 characters need ceil(100/76) =
				// 2 breaks, for a length of 104.
				chunckCount = (int) Math.ceil((float) length / CHUNK_SIZE);
			}

			length += chunckCount * lineBreak.length;
		}

		encoded = new byte[length];
		int i;
		int encoderIndex = 0;
		int dataIndex;
		// Output position of the next break; after each break it moves 76 characters plus the
		// break length further on.
		int nextSeparatorIndex = CHUNK_SIZE;
		int chunksSoFar = 0;

		byte k, l, t, val1, val2, val3, val4, val5;

		for (i = 0; i < numberTriplets; i++) {
			dataIndex = i * 3;
			k = binaryData[dataIndex];
			l = binaryData[dataIndex + 1];
			t = binaryData[dataIndex + 2];

			// Splits k, l, t into four 6-bit values: the high six bits of k; the low two of k with
			// the high four of l; the low four of l with the high two of t; the low six of t.
			val1 = (byte) (k & 3);
			val4 = (byte) (l & 15);

			// Right shifts that drop the sign extension of negative bytes
			if ((k & -128) == 0) {
				val2 = (byte) (k >> 2);
			} else {
				// XOR clears the sign bits copied in by >>; for k = -1, -1 >> 2 is still -1, and
				// ^192 followed by the byte cast gives 63.
				val2 = (byte) (k >> 2 ^ 192);
			}

			if ((l & -128) == 0) {
				val3 = (byte) (l >> 4);
			} else {
				val3 = (byte) (l >> 4 ^ 240);
			}

			if ((t & -128) == 0) {
				val5 = (byte) (t >> 6);
			} else {
				val5 = (byte) (t >> 6 ^ 252);
			}

			encoded[encoderIndex] = encodeTable[val2];
			encoded[encoderIndex + 1] = encodeTable[val3 | val1 << 4];
			encoded[encoderIndex + 2] = encodeTable[val5 | val4 << 2];
			encoded[encoderIndex + 3] = encodeTable[t & 63];

			encoderIndex += 4;

			if (isChunked) {
				// Since 76 is a multiple of 4, a line boundary always falls at the end of a
				// 4-character group.
				if (encoderIndex == nextSeparatorIndex) {
					System.arraycopy(lineBreak, 0, encoded, encoderIndex,
							lineBreak.length);
					chunksSoFar++;
					nextSeparatorIndex = (CHUNK_SIZE * (chunksSoFar + 1))
							+ (chunksSoFar * lineBreak.length);
					encoderIndex += lineBreak.length;
				}
			}

		}

		// Here i equals numberTriplets, so dataIndex points at the leftover bytes.
		dataIndex = i * 3;

		// One leftover byte gives two characters plus "=="; the low two bits of k are shifted up
		// to form the second character.
		if (fewerThan24bits == EIGHTBIT) {
			k = binaryData[dataIndex];
			val1 = (byte) (k & 3);

			if ((k & -128) == 0) {
				val2 = (byte) (k >> 2);
			} else {
				val2 = (byte) (k >> 2 ^ 192);
			}

			encoded[encoderIndex] = encodeTable[val2];
			encoded[encoderIndex + 1] = encodeTable[val1 << 4];
			encoded[encoderIndex + 2] = PAD;
			encoded[encoderIndex + 3] = PAD;
		} else if (fewerThan24bits == SIXTEENBIT) {
			k = binaryData[dataIndex];
			l = binaryData[dataIndex + 1];

			val1 = (byte) (k & 3);
			val4 = (byte) (l & 15);
			if ((k & -128) == 0) {
				val2 = (byte) (k >> 2);
			} else {
				val2 = (byte) (k >> 2 ^ 192);
			}

			if ((l & -128) == 0) {
				val3 = (byte) (l >> 4);
			} else {
				val3 = (byte) (l >> 4 ^ 240);
			}

			encoded[encoderIndex] = encodeTable[val2];
			encoded[encoderIndex + 1] = encodeTable[val3 | val1 << 4];
			encoded[encoderIndex + 2] = encodeTable[val4 << 2];
			encoded[encoderIndex + 3] = PAD;
		}

		if (isChunked) {
			// A final line shorter than 76 characters got no break inside the loop, so the break
			// goes into the last slots reserved for it.
			if (chunksSoFar < chunckCount) {
				System.arraycopy(lineBreak, 0, encoded, length
						- lineBreak.length, lineBreak.length);
			}
		}

		return encoded;
	}

	public static byte[] decode(byte[] base64Data) {
		byte[] decoded;
		byte[] data = stripInvalid(base64Data);
		if (data.length != 0) {
			// Only complete 4-character groups are decoded; any trailing 1–3 characters are
			// ignored.
			int numberQuadruple = data.length / 4;
			int trimedDownSize = data.length;
			// Steps back over the trailing '=' characters; input made only of '=' yields an empty
			// array.
			for (; data[trimedDownSize - 1] == 61;) {
				if (--trimedDownSize == 0) {
					return new byte[0];
				}
			}

			byte k, l, val1, val2, val3, val4;

			{
				// Three bytes per group minus one per padding character: "QUI=" trims to 3 with 1
				// group, giving min(3,4) - 1 = 2 bytes.
				int length = Math.min(trimedDownSize, numberQuadruple * 4) - numberQuadruple;
				decoded = new byte[length];
				int quadruple;
				for (quadruple = 0; quadruple < numberQuadruple; quadruple++) {

					int dataIndex = quadruple * 4;
					val3 = data[dataIndex + 2];
					val4 = data[dataIndex + 3];

					k = decodeTable[data[dataIndex]];
					l = decodeTable[data[dataIndex + 1]];

					// A full group yields three bytes: k with the top two bits of l, the low four
					// bits of l with the top four of val1, and the low two bits of val1 with val2.
					if (val3 != '=' && val4 != '=') {
						val1 = decodeTable[val3];
						val2 = decodeTable[val4];
						decoded[quadruple * 3] = (byte) (k << 2 | l >> 4);
						decoded[quadruple * 3 + 1] = (byte) ((l & 15) << 4 | val1 >> 2 & 15);
						decoded[quadruple * 3 + 2] = (byte) (val1 << 6 | val2);
					} else if (val3 == PAD) {
						decoded[quadruple * 3] = (byte) (k << 2 | l >> 4);
					} else if (val4 == PAD) {
						val1 = decodeTable[val3];
						decoded[quadruple * 3] = (byte) (k << 2 | l >> 4);
						decoded[quadruple * 3 + 1] = (byte) ((l & 15) << 4 | val1 >> 2 & 15);
					}
				}
			}
		} else {
			decoded = new byte[0];
		}

		return decoded;
	}

	/**
	 * Keeps the accepted bytes in their original order, in an array sized exactly to how many
	 * there are.
	 */
	static byte[] stripInvalid(byte[] data) {
		byte[] mid = new byte[data.length];
		int counter = 0;
		for (int i = 0; i < data.length; i++) {
			if (isValidChar(data[i])) {
				mid[counter] = data[i];
				counter++;
			}
		}
		byte[] clean = new byte[counter];
		System.arraycopy(mid, 0, clean, 0, counter);
		return clean;
	}

}
