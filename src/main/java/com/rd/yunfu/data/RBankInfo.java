/*
 * Holds the data of a bank card request: card id, request time, identity number and type, order
 * number, and a code stored in erify_code. getRBankInfoByJson reads the first five from a JSON
 * object; erify_code is never read from JSON and is set only through setErify_code.
 */
package com.rd.yunfu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RBankInfo {
	private String bank_card_id;
	private String request_time;
	
	private String identity_no;
	private String identity_type;
	private String order_no;
	
	private String erify_code;
	
	
	public String getIdentity_no() {
		return identity_no;
	}

	public void setIdentity_no(String identity_no) {
		this.identity_no = identity_no;
	}

	public String getIdentity_type() {
		return identity_type;
	}

	public void setIdentity_type(String identity_type) {
		this.identity_type = identity_type;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getRequest_time() {
		return request_time;
	}

	public void setRequest_time(String request_time) {
		this.request_time = request_time;
	}

	public String getBank_card_id() {
		return bank_card_id;
	}

	public void setBank_card_id(String bank_card_id) {
		this.bank_card_id = bank_card_id;
	}
	
	public String getErify_code() {
		return erify_code;
	}

	public void setErify_code(String erify_code) {
		this.erify_code = erify_code;
	}

	/**
	 * getString throws JSONException when a key is missing; the fields are assigned in order, so a
	 * missing later key leaves the earlier ones already set.
	 */
	public void getRBankInfoByJson(JSONObject object) throws JSONException{
		this.setBank_card_id(object.getString("bank_card_id"));
		this.setRequest_time(object.getString("request_time"));
		this.setIdentity_no(object.getString("identity_no"));
		this.setIdentity_type(object.getString("identity_type"));
		this.setOrder_no(object.getString("order_no"));
	}
}
