package com.rd.yunfu.stub;

import java.util.LinkedHashMap;

/** A JSON reply: res_code and res_msg first, then the fields the app reads. */
public class Reply extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static Reply of(int code, String msg) {
		Reply r = new Reply();
		r.put("res_code", code);
		r.put("res_msg", msg);
		return r;
	}

	public static Reply ok(String msg) {
		return of(1, msg);
	}

	/** res_code 0: an error whose res_msg the app shows. */
	public static Reply error(String msg) {
		return of(0, msg);
	}

	public Reply with(String key, Object value) {
		put(key, value);
		return this;
	}

	public int code() {
		Object c = get("res_code");
		return c instanceof Number ? ((Number) c).intValue() : -1;
	}
}
