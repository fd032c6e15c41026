/*
 * Loads the whole province, city and area tree from one asset in the constructor, then serves
 * lookups from maps built there, so each getter is a plain map or array read. Cities are looked up
 * by province name, and areas and zip codes by city name; the LinkedHashMaps keep the file's
 * order.
 */
package com.velnono.library.address;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provinces, cities, areas and zip codes for the address pickers, read from assets/address.json
 * ({"provinces":[{"name","cities":[{"name","areas":[{"name","zip"}]}]}]}). A name that is not
 * there gives null.
 */
public class GetAddressUtil {

	private String[] provinces = new String[0];
	/**
	 * Keyed by province name; each value array keeps the file's city order.
	 */
	private Map<String, String[]> cityMap = new LinkedHashMap<String, String[]>();
	private Map<String, String[]> areaMap = new LinkedHashMap<String, String[]>();
	private Map<String, Map<String, String>> zipMap = new LinkedHashMap<String, Map<String, String>>();

	public GetAddressUtil(Context context) {
		try {
			JSONArray provinceArray = new JSONObject(readAsset(context, "address.json")).getJSONArray("provinces");
			provinces = new String[provinceArray.length()];
			for (int i = 0; i < provinceArray.length(); i++) {
				JSONObject province = provinceArray.getJSONObject(i);
				provinces[i] = province.getString("name");
				JSONArray cityArray = province.getJSONArray("cities");
				String[] cities = new String[cityArray.length()];
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					cities[j] = city.getString("name");
					JSONArray areaArray = city.getJSONArray("areas");
					String[] areas = new String[areaArray.length()];
					Map<String, String> zips = new LinkedHashMap<String, String>();
					for (int k = 0; k < areaArray.length(); k++) {
						JSONObject area = areaArray.getJSONObject(k);
						areas[k] = area.getString("name");
						// An area without a zip gets an empty string, not null; a null from
						// getZipCode means the city or area is unknown.
						zips.put(areas[k], area.optString("zip", ""));
					}
					// Keyed by city name alone, so when two provinces contain a city of the same
					// name, the one read later replaces the earlier areas and zip codes.
					areaMap.put(cities[j], areas);
					zipMap.put(cities[j], zips);
				}
				cityMap.put(provinces[i], cities);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String[] getProvinceList() {
		return provinces;
	}

	public String[] getCityList(String province) {
		return cityMap.get(province);
	}

	public String[] getAreaList(String city) {
		return areaMap.get(city);
	}

	public String getZipCode(String city, String area) {
		Map<String, String> zips = zipMap.get(city);
		return zips == null ? null : zips.get(area);
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The bytes are collected whole before decoding as UTF-8, so a multi-byte character
			// split between two reads is not broken.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
