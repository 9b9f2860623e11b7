/*
 * Holds a login token and converts it to and from the flat "key:value" string set that the
 * preferences store keeps. getTokensByJson turns a login response into that set. getTokenDAO reads
 * such a set back into an instance, so a stored token can be read, merged with a new response and
 * saved again.
 */
package com.rd.yunfu.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenDAO {
	private int expires_in;
	private String oauth_token, refresh_token;
	private int user_id;
	private String username;

	public TokenDAO(int expires_in, String oauth_token, String refresh_token, int user_id, String username) {
		this.expires_in = expires_in;
		this.oauth_token = oauth_token;
		this.refresh_token = refresh_token;
		this.user_id = user_id;
		this.username = username;
	}

	public TokenDAO() {

	}

	/**
	 * Returns null for a null set. Otherwise each entry is routed by the key it contains, and its
	 * text after the first colon becomes the value: "user_id:42" sets user_id to 42, and entries
	 * such as login_time are ignored. A bad number or an entry without a colon is printed and ends
	 * the loop, so the fields filled so far are returned.
	 */
	public static TokenDAO getTokenDAO(Set<String> tokens) {
		TokenDAO dao = null;
		try {
			if (tokens != null) {
				dao = new TokenDAO();

				Iterator<String> it = tokens.iterator();
				while (it.hasNext()) {
					String item = it.next();
					if (item.contains("oauth_token")) {
						dao.setOauth_token(item.split(":", 2)[1]);
					} else if (item.contains("expires_in")) {
						dao.setExpires_in(Integer.valueOf(item.split(":")[1]));
					} else if (item.contains("refresh_token")) {
						dao.setRefresh_token(item.split(":", 2)[1]);
					} else if (item.contains("user_id")) {
						dao.setUser_id(Integer.valueOf(item.split(":")[1]));
					} else if (item.contains("username")) {
						dao.setUsername(item.split(":", 2)[1]);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	public static Set<String> getTokensByJson(String json, TokenDAO dao) throws JSONException {
		JSONObject rootObject = new JSONObject(json);
		Set<String> tokens = new HashSet<String>();

		tokens.add("expires_in:" + rootObject.optInt("expires_in"));
		tokens.add("oauth_token:" + rootObject.optString("oauth_token"));
		tokens.add("refresh_token:" + rootObject.optString("refresh_token"));
		tokens.add("user_id:" + rootObject.optString("user_id"));
		tokens.add("login_time:" + System.currentTimeMillis());

		// optString yields an empty string for a missing key, so a response without a username
		// keeps the previous token's name; dao must then be non-null.
		if (rootObject.optString("username") == null || rootObject.optString("username").equals("")) {
			tokens.add("username:" + dao.getUsername());
		} else {
			tokens.add("username:" + rootObject.optString("username"));
		}

		return tokens;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
