/*
 * Forms the single HTTP path: callers hand it an address and name/value pairs and get back a
 * JSONObject or null. Every caller has to treat null as a failed request.
 */
package com.obdaro.erovinieta;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * POSTs form pairs to the server and parses its JSON reply.
 */
public class JSONParser {

	/**
	 * Returns the parsed reply, or null when the request or the parse fails.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				// URLEncoder turns a space into + and escapes & and =, so a startDate of
				// 20-12-2026 followed by a space is sent as startDate=20-12-2026+.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws here for an error status such as 404, so a missing endpoint
			// ends in the catch and yields null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			in.close();
			connection.disconnect();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
