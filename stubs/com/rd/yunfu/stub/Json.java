package com.rd.yunfu.stub;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/** A small JSON writer for Map, Collection, array, String, Number, Boolean and null. */
public final class Json {
	private Json() {
	}

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Object[]) {
			sb.append('[');
			Object[] a = (Object[]) v;
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, a[i]);
			}
			sb.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
			} else {
				// no exponent form: the app turns some numbers back into text
				sb.append(BigDecimal.valueOf(d).toPlainString());
			}
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v.toString());
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
