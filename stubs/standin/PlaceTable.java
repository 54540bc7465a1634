/*
 * Stand-in place data for the map SDKs' search and geocoding (the Baidu and AMap stand-ins): the
 * real services answer from their servers, which cannot be had here, so both answer from this small
 * table of places (name, address, city, area code, kind, latitude, longitude).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

	/** One place of the table. */
	public static final class Place {
		public final String name;
		public final String address;
		public final String city;
		public final String areaCode;
		public final String kind;
		public final double latitude;
		public final double longitude;

		Place(String name, String address, String city, String areaCode, String kind,
				double latitude, double longitude) {
			this.name = name;
			this.address = address;
			this.city = city;
			this.areaCode = areaCode;
			this.kind = kind;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final Place[] PLACES = {
		new Place("天安门", "北京市东城区东长安街", "北京", "010", "风景名胜;地标", 39.908722, 116.397499),
		new Place("北京站", "北京市东城区毛家湾胡同甲13号", "北京", "010", "交通设施;火车站", 39.902968, 116.427048),
		new Place("北京西站", "北京市丰台区莲花池东路118号", "北京", "010", "交通设施;火车站", 39.894961, 116.322077),
		new Place("王府井百货大楼", "北京市东城区王府井大街255号", "北京", "010", "购物;商场", 39.914357, 116.411088),
		new Place("上海站", "上海市静安区秣陵路303号", "上海", "021", "交通设施;火车站", 31.249601, 121.455708),
		new Place("外滩", "上海市黄浦区中山东一路", "上海", "021", "风景名胜;地标", 31.240018, 121.490317),
		new Place("上海虹桥站", "上海市闵行区申贵路1500号", "上海", "021", "交通设施;火车站", 31.194062, 121.320195),
		new Place("武汉站", "武汉市洪山区白云路", "武汉", "027", "交通设施;火车站", 30.607097, 114.424232),
		new Place("汉口站", "武汉市江汉区发展大道", "武汉", "027", "交通设施;火车站", 30.617716, 114.255814),
		new Place("黄鹤楼", "武汉市武昌区蛇山西山坡特1号", "武汉", "027", "风景名胜;地标", 30.544681, 114.302509),
		new Place("广州塔", "广州市海珠区阅江西路222号", "广州", "020", "风景名胜;地标", 23.106535, 113.324521),
		new Place("广州南站", "广州市番禺区石壁街道", "广州", "020", "交通设施;火车站", 22.988881, 113.269241),
		new Place("深圳北站", "深圳市龙华区致远中路28号", "深圳", "0755", "交通设施;火车站", 22.609333, 114.029058),
	};

	private PlaceTable() {
	}

	/** Every place of the table. */
	public static List<Place> all() {
		return java.util.Arrays.asList(PLACES);
	}

	/**
	 * True when the area names the place's city ("武汉", "武汉市") or its area code ("027", "27").
	 * An empty area matches every place.
	 */
	static boolean inArea(Place place, String area) {
		if (area == null || area.trim().length() == 0) {
			return true;
		}
		String a = area.trim();
		if (a.equals(place.areaCode) || ("0" + a).equals(place.areaCode)) {
			return true;
		}
		return a.startsWith(place.city) || place.city.startsWith(a);
	}

	/** True when the keyword is part of the place's name, address or kind, or holds its name. */
	static boolean matches(Place place, String keyword) {
		return place.name.contains(keyword) || keyword.contains(place.name)
				|| place.address.contains(keyword) || place.kind.contains(keyword);
	}

	/** Places in the area whose name, address or kind matches the keyword, in table order. */
	public static List<Place> search(String keyword, String area) {
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		String key = keyword.trim();
		for (Place place : PLACES) {
			if (inArea(place, area) && matches(place, key)) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * Places for an address text that may start with the city ("武汉黄鹤楼"), limited to the city
	 * when one is given; at most max of them.
	 */
	public static List<Place> geocode(String address, String city, int max) {
		List<Place> found = new ArrayList<Place>();
		if (address == null || address.trim().length() == 0) {
			return found;
		}
		for (Place place : PLACES) {
			if (found.size() >= max) {
				break;
			}
			String rest = address.trim();
			boolean cityNamed = true;
			if (rest.startsWith(place.city + "市")) {
				rest = rest.substring(place.city.length() + 1);
			} else if (rest.startsWith(place.city)) {
				rest = rest.substring(place.city.length());
			} else {
				cityNamed = false;
			}
			// without its city in the text, a place must be in the city asked for
			if (!cityNamed && city != null && city.length() > 0 && !inArea(place, city)) {
				continue;
			}
			if (rest.length() > 0 && matches(place, rest)) {
				found.add(place);
			}
		}
		return found;
	}

	/** The places within radius meters of the point, nearest first; at most max of them. */
	public static List<Place> near(final double latitude, final double longitude, double radius, int max) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : PLACES) {
			if (distance(latitude, longitude, place.latitude, place.longitude) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(latitude, longitude, a.latitude, a.longitude),
						distance(latitude, longitude, b.latitude, b.longitude));
			}
		});
		return found.size() > max ? new ArrayList<Place>(found.subList(0, max)) : found;
	}

	/** Great-circle distance in meters. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
