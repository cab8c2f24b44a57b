/*
 * Fetches a URL with HttpURLConnection and returns the whole response body as a string. Null
 * stands for every kind of failure, so callers only need to test for null.
 */
package com.fennolor.birthdaycardmaker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the card service.
 */
public class WebAPIRequest {

	/**
	 * GETs the url, whose query values the caller has encoded, and returns the body, or null when
	 * the request fails.
	 */
	public String performGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			// The bytes are decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every exit, including the early null return for a status other than
			// 200.
			if (conn != null)
				conn.disconnect();
		}
	}
}
