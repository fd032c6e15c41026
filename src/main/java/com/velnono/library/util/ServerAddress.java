package com.velnono.library.util;

/**
 * The one place that maps the backend's fixed addresses: when the system property
 * library.server is set (e.g. http://127.0.0.1:8085), a URL for one of those hosts is sent to
 * it instead, path and query kept. Unset, URLs are used as written.
 */
public class ServerAddress {

	private static final String[] HOSTS = { "http://203.0.113.1:8085", "http://203.0.113.10:8085",
			"http://203.0.113.20:8085", "http://203.0.113.10", "http://www.library.example" };

	public static String map(String url) {
		String server = System.getProperty("library.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		for (String host : HOSTS) {
			if (url.startsWith(host + "/")) {
				return server + url.substring(host.length());
			}
		}
		return url;
	}
}
