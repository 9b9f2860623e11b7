/*
 * Wraps OkHttp's form builder so fields can be added in a chain with nulls skipped, and pulls
 * login fields out of stored "key:value" strings. tokenFields is shared with
 * LocalMultipartBuilder, so both kinds of body carry the same token fields in the same order.
 */
package com.rd.yunfu.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

/**
 * 表单请求体。add 可以链式调用，值为 null 的字段不发送；addToken 加上登录令牌字段。
 */
public class LocalFormBuilder {
	private final FormEncodingBuilder mBuilder = new FormEncodingBuilder();

	public LocalFormBuilder add(String name, String value) {
		if (name != null && value != null) {
			mBuilder.add(name, value);
		}
		return this;
	}

	/**
	 * 从 TokenDAO 保存的 "key:value" 集合里取出 oauth_token 和 user_id 加到表单。
	 *
	 * @return 没有可用的 oauth_token（未登录）时返回 false，什么也不加
	 */
	public boolean addToken(Set<String> tokens) {
		Map<String, String> fields = tokenFields(tokens);
		if (fields == null) {
			return false;
		}
		for (Map.Entry<String, String> e : fields.entrySet()) {
			mBuilder.add(e.getKey(), e.getValue());
		}
		return true;
	}

	public RequestBody build() {
		return mBuilder.build();
	}

	/**
	 * 每个请求要带的令牌字段；没有非空的 oauth_token 时返回 null。
	 */
	static Map<String, String> tokenFields(Set<String> tokens) {
		if (tokens == null) {
			return null;
		}
		String oauthToken = null;
		String userId = null;
		for (String item : tokens) {
			// Null items and items with no colon are skipped; only the first colon splits, so
			// "oauth_token:a:b" gives the value "a:b".
			int i = item == null ? -1 : item.indexOf(':');
			if (i < 0) {
				continue;
			}
			String key = item.substring(0, i);
			// If a key appears more than once, the last one met while iterating the set wins.
			if (key.equals("oauth_token")) {
				oauthToken = item.substring(i + 1);
			} else if (key.equals("user_id")) {
				userId = item.substring(i + 1);
			}
		}
		if (oauthToken == null || oauthToken.length() == 0) {
			return null;
		}
		// LinkedHashMap keeps oauth_token ahead of user_id in the body.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("oauth_token", oauthToken);
		// An empty user_id is left out instead of being sent blank.
		if (userId != null && userId.length() > 0) {
			fields.put("user_id", userId);
		}
		return fields;
	}
}
