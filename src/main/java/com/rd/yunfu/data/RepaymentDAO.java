/*
 * Holds one repayment entry: amount, time and a type string. The only constructor takes all three
 * values, which setters can change afterwards.
 */
package com.rd.yunfu.data;

public class RepaymentDAO {
	/**
	 * Fields are declared after this constructor, which Java allows; all three are assigned here.
	 */
	public RepaymentDAO(double repayment_account, long repayment_time,
			String repaymeny_type) {
		super();
		this.repayment_account = repayment_account;
		this.repayment_time = repayment_time;
		this.repaymeny_type = repaymeny_type;
	}
	private double repayment_account;
	private long repayment_time;
	private String repaymeny_type;
	public double getRepayment_account() {
		return repayment_account;
	}
	public void setRepayment_account(double repayment_account) {
		this.repayment_account = repayment_account;
	}
	public long getRepayment_time() {
		return repayment_time;
	}
	public void setRepayment_time(long repayment_time) {
		this.repayment_time = repayment_time;
	}
	public String getRepaymeny_type() {
		return repaymeny_type;
	}
	public void setRepaymeny_type(String repaymeny_type) {
		this.repaymeny_type = repaymeny_type;
	}

	
	
}
