package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One serial (SPP) connection to a Bluetooth device, such as a printer. Connecting runs on a
 * thread of its own; bytes written before the connection stands are sent once it does. The
 * handler is told each state change (MESSAGE_STATE_CHANGE, the state in arg1).
 */
public class BluetoothService {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_FAILED = 3;

	final Context context;
	final Handler handler;
	private int state = STATE_NONE;
	private BluetoothSocket socket;
	private OutputStream output;
	private BluetoothDevice device;
	private byte[] pending;
	private Thread connectThread;

	public BluetoothService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized BluetoothDevice getDevice() {
		return device;
	}

	private synchronized void setState(int state) {
		this.state = state;
		if (handler != null) {
			handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1, this).sendToTarget();
		}
	}

	/**
	 * Drops any connection and connects to device.
	 */
	public synchronized void connect(final BluetoothDevice device) {
		stop();
		this.device = device;
		setState(STATE_CONNECTING);
		connectThread = new Thread() {
			public void run() {
				BluetoothSocket s = null;
				try {
					s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
					synchronized (BluetoothService.this) {
						if (connectThread == this) {
							connected(s);
							connectThread = null;
							return;
						}
					}
					s.close();
				} catch (IOException e) {
					Log.e("BluetoothService", "connect(): " + e.getMessage());
					if (s != null) {
						try {
							s.close();
						} catch (IOException e2) {
						}
					}
					synchronized (BluetoothService.this) {
						if (connectThread == this) {
							connectThread = null;
							setState(STATE_FAILED);
						}
					}
				}
			}
		};
		connectThread.start();
	}

	private synchronized void connected(BluetoothSocket s) throws IOException {
		this.socket = s;
		this.output = s.getOutputStream();
		setState(STATE_CONNECTED);
		if (this.pending != null) {
			byte[] bytes = this.pending;
			this.pending = null;
			write(bytes);
		}
	}

	/**
	 * Sends bytes now, or when the connection being made stands; false when nothing is
	 * connected or connecting, or sending failed.
	 */
	public synchronized boolean write(byte[] bytes) {
		if (state == STATE_CONNECTING) {
			if (this.pending != null) {
				byte[] all = new byte[this.pending.length + bytes.length];
				System.arraycopy(this.pending, 0, all, 0, this.pending.length);
				System.arraycopy(bytes, 0, all, this.pending.length, bytes.length);
				bytes = all;
			}
			this.pending = bytes;
			return true;
		}
		if (state != STATE_CONNECTED) {
			return false;
		}
		try {
			output.write(bytes);
			output.flush();
			return true;
		} catch (IOException e) {
			Log.e("BluetoothService", "write(): " + e.getMessage());
			stop();
			return false;
		}
	}

	public synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			output = null;
		}
		pending = null;
		connectThread = null;
		if (state != STATE_NONE) {
			setState(STATE_NONE);
		}
	}
}
