package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.List;

/** One investment of a user in a product, with its collection plan. */
public class Tender {
	public User user;
	public Product product;
	/** Principal invested and the interest it is expected to earn in all (yuan). */
	public double money;
	public double interest;
	/** When it was made, ms. */
	public long addTime;
	/** The collections (principal and interest back to the investor), in order. */
	public final List<Repayment> plan = new ArrayList<Repayment>();

	/** One collection of a tender. */
	public static class Repayment {
		/** The tender it belongs to. */
		public Tender tender;
		public double capital;
		public double interest;
		/** When it is due, and when it was received (0 while pending), ms. */
		public long time;
		public long receivedTime;
	}

	/** The principal (capital) or the interest of the collections received, or of those still pending. */
	public double sum(boolean received, boolean capital) {
		double sum = 0;
		for (Repayment p : plan) {
			if ((p.receivedTime != 0) == received) {
				sum += capital ? p.capital : p.interest;
			}
		}
		return sum;
	}
}
