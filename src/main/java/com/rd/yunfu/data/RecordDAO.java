/*
 * Fund-record row made of six string fields, each with a plain getter and setter. Amounts, status
 * and times stay as text, so callers parse or format them themselves.
 */
package com.rd.yunfu.data;

/**
 * 资金记录（全部 / 充值 / 提现）
 */
public class RecordDAO {

	private String account;
	private String title;
	private String status;
	private String addtime;
	private String type;
	/**
	 * Named with an underscore, so its accessors are getTrade_no and setTrade_no.
	 */
	private String trade_no;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
}
