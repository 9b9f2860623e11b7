/*
 * Holds one investment or repayment entry as six string fields with plain getters and setters and
 * no logic.
 */
package com.rd.yunfu.data;

/**
 * 投资记录 / 回款记录
 */
public class InvestmentDAO {

	/**
	 * Every field, amounts included, is a String, so any number formatting or arithmetic is left
	 * to the code that reads them.
	 */
	private String endtime;
	private String money;
	private String name;
	private String wait_interest;
	private String yes_interest;
	private String status;

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWait_interest() {
		return wait_interest;
	}

	public void setWait_interest(String wait_interest) {
		this.wait_interest = wait_interest;
	}

	public String getYes_interest() {
		return yes_interest;
	}

	public void setYes_interest(String yes_interest) {
		this.yes_interest = yes_interest;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
