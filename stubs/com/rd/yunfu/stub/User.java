package com.rd.yunfu.stub;

/**
 * A user of the stand-in backend. Modules of later areas may append the fields they need.
 */
public class User {
	/** Numeric id, sent as user_id. */
	public int id;
	public String phone;
	/** The login name; the app logs in with the phone, so it starts as the phone. */
	public String username;
	public String password;
	/** Trading password; null while none is set. */
	public String payPassword;
	/** Real-name authentication: name, ID card number and state (0 none, 1 passed, 2 in review, -1 refused). */
	public String realName = "";
	public String cardId = "";
	public int realNameStatus;
	/** 1 once the phone is verified (registration verifies it by SMS code). */
	public int phoneStatus = 1;
	/** Path of the avatar the stand-in serves, e.g. /upload/avatar/10001.png. */
	public String avatar;
	/** Money in yuan: available to use, and frozen (e.g. withdrawals under way). */
	public double available;
	public double frozen;
	/** The user who invited this one, or null. */
	public User inviter;
	/** Registration time, ms. */
	public long addTime;

	public boolean hasPayPassword() {
		return payPassword != null && payPassword.length() > 0;
	}
	/** Investments made, oldest first (the investing module adds them). */
	public final java.util.List<Tender> tenders = new java.util.ArrayList<Tender>();
	/** Account log (recharges, withdrawals, investments, collections), oldest first. */
	public final java.util.List<LogEntry> logs = new java.util.ArrayList<LogEntry>();
	/** The bound bank card: bank name and card number; null while none is bound. */
	public String bankName;
	public String bankAccountNo;
}
