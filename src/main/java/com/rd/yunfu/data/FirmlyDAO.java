/*
 * List entry for a fixed-term product: it adds to FinanceDAO a state, progress as a double, a
 * raise end time, a countdown value, a type and an award flag. The base fields go through
 * FinanceDAO's constructor and the rest are stored as passed.
 */
package com.rd.yunfu.data;

public class FirmlyDAO extends FinanceDAO{

	/**
	 * 项目状态
	 */
	private int state;
	
	/**
	 * 项目进度
	 */
	private double scales;
	/**
	 * 结束时间
	 */
	private long raise_end_time;
	/**
	 * Stored exactly as passed in; nothing in this class derives it from raise_end_time.
	 */
	private long count_down_time;
	
	/**
	 * 项目类型
	 */
	private int type;
	/**
	 * 是否有奖励
	 */
	private int award;
	
	public FirmlyDAO() {}
	
	public FirmlyDAO(double account, long add_time, double apr, int id,
			long uuid, double lowest_account, String name, int state, String time_limit, double scales,int type, int award, long raise_end_time, long count_down_time) {
		// The eight shared fields are handed to FinanceDAO; the six extra ones are set below.
		super(account, add_time, apr, id, uuid, lowest_account, name, time_limit);
		this.setState(state);
		this.type = type;
		this.award = award;
		this.setScales(scales);
		this.raise_end_time = raise_end_time;
		this.count_down_time = count_down_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getScales() {
		return scales;
	}

	public void setScales(double scales) {
		this.scales = scales;
	}

	public long getRaise_end_time() {
		return raise_end_time;
	}

	public void setRaise_end_time(long raise_end_time) {
		this.raise_end_time = raise_end_time;
	}

	public long getCount_down_time() {
		return count_down_time;
	}

	public void setCount_down_time(long count_down_time) {
		this.count_down_time = count_down_time;
	}

}
