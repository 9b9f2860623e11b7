/*
 * Detail record for a trust product that adds the starting amount, financing party, product type
 * text, repayment source, style code and expected return to the shared finance detail. It is built
 * either through the full constructor, or empty and then filled from a JSON detail object by
 * getDetailDAOByJson.
 */
package com.rd.yunfu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TrustDetailDAO extends FinanceDetailDAO {
	/**
	 * 起投金额
	 */
	private double begin_account;

	private int style;
	/**
	 * 融资方
	 */
	private String financing;
	/**
	 * 信托产品类型
	 */
	private String trust_type_content;
	/**
	 * 还款来源
	 */
	private String repayment_source;
	/**
	 * 预计收益
	 */
	private double return_account;

	/**
	 * Empty instance meant to be filled by getDetailDAOByJson.
	 */
	public TrustDetailDAO() {
	}

	public TrustDetailDAO(double begin_account, int style, String financing, String trust_type_content,
			String repayment_source, double return_account, double account, long add_time, double apr, int id,
			double lowest_account, String name, String time_limit, int scales, String content, int state, int type) {
		// The parameters from account onward are handed to FinanceDetailDAO; the first six fill
		// this class.
		super(account, add_time, apr, id, lowest_account, name, time_limit, scales, content, state, type);
		this.begin_account = begin_account;
		this.style = style;
		this.financing = financing;
		this.trust_type_content = trust_type_content;
		this.repayment_source = repayment_source;
		this.return_account = return_account;
	}

	public double getBegin_account() {
		return begin_account;
	}

	public void setBegin_account(double begin_account) {
		this.begin_account = begin_account;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getFinancing() {
		return financing;
	}

	public void setFinancing(String financing) {
		this.financing = financing;
	}

	public String getTrust_type_content() {
		return trust_type_content;
	}

	public void setTrust_type_content(String trust_type_content) {
		this.trust_type_content = trust_type_content;
	}

	public String getRepayment_source() {
		return repayment_source;
	}

	public void setRepayment_source(String repayment_source) {
		this.repayment_source = repayment_source;
	}

	public double getReturn_account() {
		return return_account;
	}

	public void setReturn_account(double return_account) {
		this.return_account = return_account;
	}

	@Override
	public void getDetailDAOByJson(JSONObject rootObject) throws JSONException {
		setAccount(rootObject.optDouble("account"));
		setAdd_time(rootObject.optLong("add_time"));
		setApr(rootObject.optDouble("apr"));
		setId(rootObject.optInt("id"));
		setName(rootObject.optString("name"));
		setLowest_account(rootObject.optDouble("lowest_account"));
		setTime_limit(rootObject.optString("time_limit"));
		setState(rootObject.optInt("status"));
		setScales(rootObject.optInt("scales"));
		setType(rootObject.optInt("type"));

		setBegin_account(rootObject.optDouble("begin_account"));
		setFinancing(rootObject.optString("financing"));
		setStyle(rootObject.optInt("style"));
		setContent(rootObject.optString("content"));
		setTrust_type_content(rootObject.optString("trust_type_content"));
		setRepayment_source(rootObject.optString("repayment_source"));
		setReturn_account(rootObject.optDouble("return_account"));
	}

}
