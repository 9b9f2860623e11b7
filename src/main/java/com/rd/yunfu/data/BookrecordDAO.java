/*
 * Holds one reservation record as strings. BookRecordAdapter formats money with
 * AppTool.convertMoney and appends the yuan unit, formats time with AppTool.convertTime and shows
 * limit_time as is.
 */
package com.rd.yunfu.data;

/**
 * 现金贷预约记录
 */
public class BookrecordDAO {

	private String title;
	private String money;
	private String time;
	private String limit_time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLimit_time() {
		return limit_time;
	}

	public void setLimit_time(String limit_time) {
		this.limit_time = limit_time;
	}
}
