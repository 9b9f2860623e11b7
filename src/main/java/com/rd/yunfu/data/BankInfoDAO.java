package com.rd.yunfu.data;

/**
 * 可绑定的银行，由 Gson 从 addBankList 的 bank_list 解析
 */
public class BankInfoDAO {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
