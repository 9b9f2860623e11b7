/*
 * Finance list item for a trust product that adds a repayment style code and the expected return
 * to the common FinanceDAO fields.
 */
package com.rd.yunfu.data;

public class TrustDAO extends FinanceDAO {
	private int style;
	/**
	 * 预计收益
	 */
	private double return_account;

	public TrustDAO(double account, long add_time, double apr, int id, long uuid, int style, double lowest_account,
			String name, String time_limit, double return_account, double scales) {
		// Amount, times, rate, ids, minimum and term go to FinanceDAO; only style and
		// return_account are kept in this class.
		super(account, add_time, apr, id, uuid, lowest_account, name, time_limit);
		this.style = style;
		setReturn_account(return_account);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public double getReturn_account() {
		return return_account;
	}

	public void setReturn_account(double return_account) {
		this.return_account = return_account;
	}

}
