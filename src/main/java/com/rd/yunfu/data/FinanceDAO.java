/*
 * Plain holder for one financing item as listed: invested amount, listing time, annual yield, two
 * identifiers, minimum investment, name and term. It only has a full constructor and getters and
 * setters, and FirmlyDAO builds on it through that constructor.
 */
package com.rd.yunfu.data;

public class FinanceDAO {
	
	/**
	 * 投资金额
	 */
	private double account;
	/**
	 * 上架时间
	 */
	private long add_time;
	/**
	 * 年化收益
	 */
	private double apr;
	private int id;
	/**
	 * A long identifier kept apart from the int id; nothing in this class relates the two.
	 */
	private long uuid;
	/**
	 * 最低投资金额
	 */
	private double lowest_account;
	/**
	 * 名字
	 */
	private String name;
	/**
	 * 期限
	 */
	private String time_limit;

	public FinanceDAO() {
		
	}
	
	/**
	 * Subclasses pass their shared fields through this constructor in this parameter order.
	 */
	public FinanceDAO(double account, long add_time, double apr, int id,
			long uuid, double lowest_account, String name, String time_limit) {
		super();
		this.account = account;
		this.add_time = add_time;
		this.apr = apr;
		this.id = id;
		this.uuid = uuid;
		this.lowest_account = lowest_account;
		this.name = name;
		this.time_limit = time_limit;
	}

	public double getAccount() {
		return account;
	}

	public void setAccount(double account) {
		this.account = account;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public double getApr() {
		return apr;
	}

	public void setApr(double apr) {
		this.apr = apr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUuid() {
		return uuid;
	}

	public void setUuid(long uuid) {
		this.uuid = uuid;
	}

	public double getLowest_account() {
		return lowest_account;
	}

	public void setLowest_account(double lowest_account) {
		this.lowest_account = lowest_account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}
	
	
}
