/*
 * Input filter that weighs the text kept around an edit and accepts only as many new characters,
 * from the front, as still fit within the limit.
 */
package com.rd.yunfu.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入长度：ASCII 字符算 1，其它字符（如汉字）算 2，超出 max 的部分不接受。
 */
public class AdnNameLengthFilter implements InputFilter {
	private final int mMax;

	public AdnNameLengthFilter(int max) {
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Weight of the text outside the replaced range; e.g. with max 10 and four Han characters
		// present (8), pasting two more keeps only the first.
		int used = weight(dest, 0, dstart) + weight(dest, dend, dest.length());
		int keep = start;
		while (keep < end && used + weight(source, keep, keep + 1) <= mMax) {
			used += weight(source, keep, keep + 1);
			keep++;
		}
		if (keep == end) {
			return null; // 全部接受
		}
		return source.subSequence(start, keep);
	}

	private static int weight(CharSequence s, int from, int to) {
		int w = 0;
		for (int i = from; i < to; i++) {
			// Any char below 128 counts 1 and every other char counts 2, so each half of a
			// surrogate pair counts 2.
			w += s.charAt(i) < 128 ? 1 : 2;
		}
		return w;
	}
}
