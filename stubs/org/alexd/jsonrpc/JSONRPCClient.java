// Stands in for the android-json-rpc client library (org.alexd.jsonrpc), which no registry serves:
// a blocking JSON-RPC 2.0 call, POSTed as UTF-8 JSON over HttpURLConnection.
package org.alexd.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class JSONRPCClient {

	private static final Random RANDOM = new Random();

	private final String uri;
	private int connectionTimeout;
	private int soTimeout;

	private JSONRPCClient(String uri) {
		this.uri = uri;
	}

	/**
	 * The version argument is ignored, and every request is sent as JSON-RPC 2.0. This matches
	 * what the real client sends for VERSION_2.
	 */
	public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
		return new JSONRPCClient(uri);
	}

	public void setConnectionTimeout(int millis) {
		connectionTimeout = millis;
	}

	public void setSoTimeout(int millis) {
		soTimeout = millis;
	}

	/**
	 * Calls method with named params and returns the reply's "result" member, which must be a JSON
	 * object or a string holding one. An "error" member, a failed request or another result throws.
	 */
	public JSONObject callJSONObject(String method, JSONObject params) throws JSONRPCException {
		JSONObject reply;
		try {
			JSONObject request = new JSONObject();
			request.put("id", RANDOM.nextInt());
			request.put("method", method);
			request.put("params", params);
			request.put("jsonrpc", "2.0");
			reply = new JSONObject(post(request.toString()));
		} catch (IOException | JSONException e) {
			throw new JSONRPCException("JSON-RPC call " + method + " failed: " + e, e);
		}
		Object error = reply.opt("error");
		if (error != null && error != JSONObject.NULL) {
			throw new JSONRPCException(error);
		}
		Object result = reply.opt("result");
		if (result instanceof JSONObject) {
			return (JSONObject) result;
		}
		if (result instanceof String) {
			try {
				return new JSONObject((String) result);
			} catch (JSONException e) {
				throw new JSONRPCException("JSON-RPC result of " + method + " is not an object", e);
			}
		}
		throw new JSONRPCException("JSON-RPC result of " + method + " is not an object: " + result);
	}

	private String post(String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(soTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
