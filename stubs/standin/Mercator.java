/*
 * Stand-in map math for the Baidu and AMap map view stand-ins: a spherical Mercator world of 256
 * pixels at zoom 0, doubled at each zoom level, with points in millionths of a degree.
 */
package standin;

public final class Mercator {

	private Mercator() {
	}

	/** Width of the whole world in pixels at this zoom. */
	public static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	public static double x(int longitudeE6, int zoom) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0 * worldSize(zoom);
	}

	public static double y(int latitudeE6, int zoom) {
		double lat = Math.max(-85.0, Math.min(85.0, latitudeE6 / 1e6));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
	}

	public static int longitudeE6(double x, int zoom) {
		return (int) Math.round((x / worldSize(zoom) * 360.0 - 180.0) * 1e6);
	}

	public static int latitudeE6(double y, int zoom) {
		double n = Math.PI - 2 * Math.PI * y / worldSize(zoom);
		return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1e6);
	}
}
