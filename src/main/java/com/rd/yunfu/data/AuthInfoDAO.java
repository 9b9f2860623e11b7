/*
 * Holds a user's account profile (avatar, pay-password, phone and real-name states, username, ID
 * card number) and converts it to and from a set of "key:value" strings. getAuthByJson builds such
 * a set from a JSON object, getAuthSet builds one from the current fields, and getDAOByString
 * reads a set back into the fields. Both builders use the same eight key prefixes that
 * getDAOByString tests for, so a set from either can be read back.
 */
package com.rd.yunfu.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoDAO {
	// 头像url
	private String avatar;
	private int pay_pwd_status;
	// 电话
	private String phone;
	// 绑定状态
	private int phone_status;
	// 真实姓名
	private String realname;
	//真实姓名绑定状态
	private int realname_status;
	// 用户名
	private String username;
	// 身份证号
	private String card_id;

	public AuthInfoDAO() {

	}

	public AuthInfoDAO(String avatar, int pay_pwd_status, String phone,
			int phone_status, String realname, int realname_status,
			String username, String card_id) {
		super();
		this.avatar = avatar;
		this.pay_pwd_status = pay_pwd_status;
		this.phone = phone;
		this.phone_status = phone_status;
		this.realname = realname;
		this.realname_status = realname_status;
		this.username = username;
		this.card_id = card_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPay_pwd_status() {
		return pay_pwd_status;
	}

	public void setPay_pwd_status(int pay_pwd_status) {
		this.pay_pwd_status = pay_pwd_status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhone_status() {
		return phone_status;
	}

	public void setPhone_status(int phone_status) {
		this.phone_status = phone_status;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getRealname_status() {
		return realname_status;
	}

	public void setRealname_status(int realname_status) {
		this.realname_status = realname_status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * With a null set, the other seven fields are reset to "" or 0 while card_id keeps its current
	 * value. Otherwise each entry is matched by substring in a fixed order, so a key must not
	 * contain a key tested before it; "phone_number" and "realname_string" are kept apart from the
	 * "_status" keys this way.
	 */
	public void getDAOByString(Set<String> infos) {
		if (infos == null) {
			this.setAvatar("");
			this.setPhone("");
			this.setPay_pwd_status(0);
			this.setPhone_status(0);
			this.setRealname("");
			this.setRealname_status(0);
			this.setUsername("");
		} else {
			Iterator<String> it = infos.iterator();

			while (it.hasNext()) {
				try {
					// Numeric entries are split on every ":" and take part 1, so "phone_status:1"
					// gives 1; a value that is not a number throws NumberFormatException, which
					// this catch does not handle.
					String item = it.next();
					// 头像地址本身可能含有":"，只按第一个分隔
					if (item.contains("avatar"))
						this.setAvatar(item.split(":", 2)[1]);
					else if (item.contains("pay_pwd_status"))
						this.setPay_pwd_status(Integer.valueOf(item
								.split(":")[1]));
					else if (item.contains("phone_number"))
						this.setPhone(item.split(":", 2)[1]);
					else if (item.contains("phone_status"))
						this.setPhone_status(Integer.valueOf(item.split(":")[1]));
					else if (item.contains("realname_string"))
						this.setRealname(item.split(":", 2)[1]);
					else if (item.contains("realname_status"))
						this.setRealname_status(Integer.valueOf(item
								.split(":")[1]));
					else if (item.contains("username"))
						this.setUsername(item.split(":", 2)[1]);
					else if (item.contains("card_id"))
						this.setCard_id(item.split(":", 2)[1]);
				} catch (ArrayIndexOutOfBoundsException e) {
					// An entry without a value part, such as "pay_pwd_status", is skipped here and
					// the loop moves on to the next entry.
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * The JSON must be an object or the constructor throws JSONException; missing keys become ""
	 * or 0 through optString and optInt, so the set always holds eight distinct entries.
	 */
	public static Set<String> getAuthByJson(final String json)
			throws JSONException {
		JSONObject rootObject = new JSONObject(json);
		Set<String> tokens = new HashSet<String>();

		tokens.add("avatar:" + rootObject.optString("avatar"));
		tokens.add("pay_pwd_status:" + rootObject.optInt("pay_pwd_status"));
		// The JSON key "phone" is stored under the token key "phone_number", and "realname" below
		// under "realname_string", to match getDAOByString.
		tokens.add("phone_number:" + rootObject.optString("phone"));
		tokens.add("phone_status:" + rootObject.optInt("phone_status"));
		tokens.add("realname_string:" + rootObject.optString("realname"));
		tokens.add("realname_status:" + rootObject.optInt("realname_status"));
		tokens.add("username:" + rootObject.optString("username"));
		tokens.add("card_id:" + rootObject.optString("card_id"));
		return tokens;
	}

	public Set<String> getAuthSet() {
		Set<String> tokens = new HashSet<String>();
		// A null String field is concatenated as the text "null", so reading this set back gives
		// "null" rather than null.
		tokens.add("avatar:" + avatar);
		tokens.add("pay_pwd_status:" + pay_pwd_status);
		tokens.add("phone_number:" + phone);
		tokens.add("phone_status:" + phone_status);
		tokens.add("realname_string:" + realname);
		tokens.add("realname_status:" + realname_status);
		tokens.add("username:" + username);
		tokens.add("card_id:" + card_id);
		return tokens;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

}
