package com.galretia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends the collected parameters to one URL as an application/x-www-form-urlencoded form (UTF-8)
 * and hands back the response body. Any transport failure or an HTTP error status is an
 * IOException.
 */
public class RestHttpClient {

	public enum RequestMethod {
		POST
	}

	private String url;
	/**
	 * Pairs are kept in order and repeated names are allowed; both are sent exactly as added.
	 */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestHttpClient(String url) {
		this.url = url;
	}

	// A null value is sent as an empty field.
	public void addParam(String name, String value) {
		params.add(new String[] { name, value == null ? "" : value });
	}

	public String getResponse() {
		return response;
	}

	public void execute(RequestMethod method) throws IOException {
		InputStream is = executeInputStream(method);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// The whole body is collected before decoding, so a multi-byte character split across
			// two reads stays intact.
			response = bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Returns the raw body stream; the caller closes it.
	 */
	public InputStream executeInputStream(RequestMethod method) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String[] p : params) {
			// The separator goes only between pairs: two params give "a=1&b=2", and no params give
			// an empty body.
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The body length is known before sending, so it streams with that Content-Length and the
		// connection does not have to buffer it.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(body);
		} finally {
			os.close();
		}

		// Reading the status sends the request. Any 3xx left unfollowed also counts as a failure.
		int status = conn.getResponseCode();
		if (status >= 300) {
			// No stream is handed back on this path, so the connection is dropped here before
			// throwing.
			conn.disconnect();
			throw new IOException("HTTP " + status + " from " + url);
		}
		return conn.getInputStream();
	}
}
