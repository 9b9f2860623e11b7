package com.rd.yunfu.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in: its form fields, its uploaded files and the signed-in user. */
public class Request {
	/** A file part of a multipart body. */
	public static class Upload {
		public String contentType;
		public byte[] data;
	}

	public final String method;
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	/** The signed-in user and session, for paths routed with signedIn; else null. */
	public User user;
	public Session session;

	Request(String method) {
		this.method = method;
	}

	/** The field's value, or null when absent. */
	public String get(String name) {
		return fields.get(name);
	}

	/** The field's trimmed value, or def when absent or empty. */
	public String get(String name, String def) {
		String v = fields.get(name);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String name, long def) {
		try {
			return Long.parseLong(get(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDouble(String name, double def) {
		try {
			return Double.parseDouble(get(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Upload file(String field) {
		return files.get(field);
	}
}
