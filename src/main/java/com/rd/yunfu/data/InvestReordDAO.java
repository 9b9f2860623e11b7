/*
 * Gson fills the fields by reflection, so there are no setters, and an absent money reads as 0.0.
 */
package com.rd.yunfu.data;

/**
 * 投资记录，由 Gson 从 tender_list 解析
 */
public class InvestReordDAO {

	private String addtime;
	private String username;
	private double money;

	public String getAddtime() {
		return addtime;
	}

	public String getUsername() {
		return username;
	}

	public double getMoney() {
		return money;
	}
}
