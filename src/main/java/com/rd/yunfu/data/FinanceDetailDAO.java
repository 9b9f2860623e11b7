/*
 * Serializable detail record for one financing item, holding amount, listing time, yield, id,
 * name, term, minimum investment, progress, content text, state and type. name, time_limit and
 * content start as "", so a default-built object returns empty strings rather than null from those
 * getters. getDetailDAOByJson does nothing here; IncomeDetailDAO overrides it to fill the fields
 * from JSON, so callers holding this type get the subclass's parsing through that override.
 */
package com.rd.yunfu.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 债权详情
 */
public class FinanceDetailDAO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps objects written earlier readable as long as the class stays
	 * compatible, instead of depending on a computed value.
	 */
	private static final long serialVersionUID = 3813845186878441711L;

	/**
	 * 投资金额
	 */
	private double account;
	/**
	 * 上架时间
	 */
	private long add_time;
	/**
	 * 年化收益
	 */
	private double apr;
	private int id;
	/**
	 * 名字
	 */
	private String name = "";
	/**
	 * 期限
	 */
	private String time_limit = "";
	/**
	 * 最低投资金额
	 */
	private double lowest_account;

	/**
	 * Progress is an int here, while FirmlyDAO keeps its own progress as a double.
	 */
	private int scales;

	private String content = "";

	private int state;
	
	/**
	 * 类型
	 */
	private int type;

	/**
	 * Leaves the numeric fields at 0 and the three strings at "".
	 */
	public FinanceDetailDAO() {
		
	}
	
	public FinanceDetailDAO(double account, long add_time, double apr, int id,
			double lowest_account, String name, String time_limit, int scales, String content, int state, int type) {
		super();
		this.account = account;
		this.add_time = add_time;
		this.apr = apr;
		this.id = id;
		this.lowest_account = lowest_account;
		this.name = name;
		this.time_limit = time_limit;
		// scales and type are assigned through their setters; IncomeDetailDAO does not override
		// either, so the effect is the same as direct assignment.
		this.setScales(scales);
		this.content = content;
		this.state = state;
		this.setType(type);
	}

	public double getAccount() {
		return account;
	}

	public void setAccount(double account) {
		this.account = account;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public double getApr() {
		return apr;
	}

	public void setApr(double apr) {
		this.apr = apr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLowest_account() {
		return lowest_account;
	}

	public void setLowest_account(double lowest_account) {
		this.lowest_account = lowest_account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}

	public int getScales() {
		return scales;
	}

	public void setScales(int scales) {
		this.scales = scales;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * No-op in this class: calling it on a plain FinanceDetailDAO leaves every field unchanged.
	 */
	public void getDetailDAOByJson(JSONObject rootObject) throws JSONException{
		
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
