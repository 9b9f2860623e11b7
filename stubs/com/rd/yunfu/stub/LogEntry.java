package com.rd.yunfu.stub;

/** One line of a user's account log. */
public class LogEntry {
	/** recharge, cash, tender or collection. */
	public String type;
	/** Amount moved (yuan), the available balance after it, when (ms) and a remark for the list. */
	public double money;
	public double balance;
	public long addTime;
	public String remark;
	/** Recharges: the trade number; withdrawals: the state text the list shows. */
	public String tradeNo;
	public String status;
}
