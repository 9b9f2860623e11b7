/*
 * Holds one reservation record as plain strings with getters and setters. BookRecordNoneAdapter
 * shows apr with a percent sign, formats time with AppTool.convertTime and shows time_limit
 * unchanged.
 */
package com.rd.yunfu.data;

/**
 * 信托预约记录
 */
public class BookRecordNoneDAO {

	private String title;
	private String apr;
	/**
	 * 融资方
	 */
	private String organ;
	private String time;
	private String time_limit;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getOrgan() {
		return organ;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}
}
