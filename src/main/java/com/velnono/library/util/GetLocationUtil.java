package com.velnono.library.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stores where the device is: latitude and longitude (floats, read by MobileLibraryListActivity)
 * and local_city (the city name without 市, read by the guide and home screens).
 * The position is the Android LocationManager's last known location; with none (no fix yet, no
 * permission, or a host without a location provider) nothing is written and the readers keep
 * their defaults. The city name comes from the platform Geocoder when one is present.
 */
public class GetLocationUtil {

	private Context mContext;

	public GetLocationUtil(Context context) {
		mContext = context;
	}

	public void getLocalCity() {
		final Location location = getLastLocation();
		if (location == null) {
			return;
		}
		SharedPreUtils.putFloat("latitude", (float) location.getLatitude());
		SharedPreUtils.putFloat("longitude", (float) location.getLongitude());
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
						String city = list.get(0).getLocality();
						if (city.endsWith("市")) {
							city = city.substring(0, city.length() - 1);
						}
						SharedPreUtils.putString("local_city", city);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Location getLastLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// location permission not granted
		}
		return best;
	}
}
