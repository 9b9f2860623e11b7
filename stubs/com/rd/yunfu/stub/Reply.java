package com.rd.yunfu.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A JSON reply: res_code and res_msg first, then the fields the app reads; and how values are written in it. */
public class Reply extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	/** Rows per page of every list. */
	public static final int PAGE_SIZE = 10;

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

	/**
	 * Page "page" (from 1) of the rows under key; a page past the end answers 5 with none (page 1)
	 * or noMore (a later page), the text the app shows.
	 */
	static Reply page(Request r, String key, List<?> rows, String none, String noMore) {
		int page = Math.max(1, r.getInt("page", 1));
		int from = (page - 1) * PAGE_SIZE;
		if (from >= rows.size()) {
			return of(5, page == 1 ? none : noMore);
		}
		return ok("成功").with(key, new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
	}

	/** A list row: its keys and values in pairs, in order. */
	static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** Yuan rounded to the cent. */
	static double cents(double yuan) {
		return BigDecimal.valueOf(yuan).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Yuan as text with two decimals, e.g. "100.00". */
	static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", cents(yuan));
	}

	/** ms as seconds, the unit the app's times come in. */
	static long seconds(long ms) {
		return ms / 1000;
	}

	static String date(long ms, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** 13912345678 → 139****5678 */
	static String mask(String phone) {
		return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
