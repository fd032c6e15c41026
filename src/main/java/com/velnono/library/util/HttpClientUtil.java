package com.velnono.library.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * The one HTTP client all screens share. Every request passes sendRequest, where the backend's
 * fixed addresses are mapped through ServerAddress (the library.server setting).
 */
public class HttpClientUtil extends AsyncHttpClient {

	private static HttpClientUtil instance;

	public static synchronized HttpClientUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClientUtil();
		}
		return instance;
	}

	/** A POST without parameters. */
	public RequestHandle post(Context context, String url, ResponseHandlerInterface responseHandler) {
		return post(context, url, (RequestParams) null, responseHandler);
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		if (uriRequest instanceof HttpRequestBase) {
			// The whole URI, query string included, so GET parameters are kept.
			String url = uriRequest.getURI().toString();
			((HttpRequestBase) uriRequest).setURI(URI.create(ServerAddress.map(url)));
		}
		// Each request its own context over the shared one: requests that overlap must not hand
		// each other their connections.
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
				responseHandler, context);
	}
}
