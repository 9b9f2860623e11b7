package com.rd.yunfu.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product of the stand-in's store. Modules of later areas may append the fields they need.
 */
public class Product {
	/** The kinds of project picture the detail's 项目资料 shows (4, 41, 42, 43); each product has one of each. */
	public static final int[] PIC_TYPES = { 4, 41, 42, 43 };

	/** 1 fixed income (稳健收益), 2 net finance (网金), 3 trust (信托). */
	public int category;
	public int id;
	public long uuid;
	public String name;
	/** Yearly rate, percent. */
	public double apr;
	/** Amount raised in all, and the part already invested (yuan). */
	public double account;
	public double accountYes;
	/** Least and most one investment may be, and the step above the least. */
	public double lowestAccount;
	public double mostAccount;
	public double baseMoney;
	/** Period as the app shows it: "3个月" or "30天". */
	public String timeLimit;
	/** Repayment style in the wording TextConvertTool.getReturnStyleInt reads (按月分期还款, 按季还本息, 按月还息到期还本, 一次性还款, 按日). */
	public String styleStr;
	/** Repayment style code as TextConvertTool.getReturnMoneyStyle reads it (1..5), 0 where it has none. */
	public int style;
	/** Kind code as TextConvertTool.getTypeByInt reads it (120 定期理财, 101..112 ...). */
	public int type;
	/** 0 none, 1 by ratio, 2 shared (TextConvertTool.getAwardByInt). */
	public int award;
	/** 1 raising; 3 full, awaiting review; 4 repaying; 5 repaid; 0 cancelled. */
	public int state = 1;
	/** Sale start and raise end, ms. */
	public long saleStart;
	public long raiseEnd;
	/** Publication time, ms (sent as seconds, the unit AppTool.getDateByIntHour reads). */
	public long addTime;
	/** Investment password (定向标) or null. */
	public String bidPassword;
	/** "recommend" or "index" for the two products the home page features; else null. */
	public String homeSlot;
	/** Trusts: who raises, what kind of trust, where repayment comes from. */
	public String financing = "";
	public String trustTypeContent = "";
	public String repaymentSource = "";

	/** Invested share, percent with two decimals. */
	public double scales() {
		if (account <= 0) {
			return 0;
		}
		return Math.min(100.0, Math.round(accountYes * 10000.0 / account) / 100.0);
	}

	/** Seconds left to raise (0 once over). */
	public long raiseEndSeconds(long now) {
		return Math.max(0, (raiseEnd - now) / 1000);
	}

	/** Seconds until the sale starts (0 once on sale). */
	public long countDownSeconds(long now) {
		return Math.max(0, (saleStart - now + 999) / 1000);
	}

	/** Open for investment now: raising, on sale, not over and not sold out. */
	public boolean isOpen(long now) {
		return state == 1 && now >= saleStart && now < raiseEnd && accountYes < account;
	}

	/** The number in the period: months ("3个月") or days ("30天"). */
	public int limit() {
		return Integer.parseInt("0" + timeLimit.replaceAll("\\D", ""));
	}

	/** The project description (HTML), from the product's own data. */
	public String content() {
		return "<p>" + name + "</p><p>年化收益率：" + apr + "%</p><p>项目期限：" + timeLimit + "</p><p>还款方式："
				+ styleStr + "</p><p>起投金额：" + lowestAccount + "元</p>";
	}

	/** The path the stand-in serves the project's picture of that type under. */
	public String picPath(int type) {
		return "/upload/product/" + id + "_" + type + ".png";
	}

	/** The fields every product row and detail share. */
	public Map<String, Object> summary() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		m.put("apr", apr);
		m.put("account", account);
		m.put("lowest_account", lowestAccount);
		m.put("time_limit", timeLimit);
		m.put("add_time", Reply.seconds(addTime));
		return m;
	}

	/** The fields of the app's FirmlyDAO (Gson names), as of now. */
	public Map<String, Object> toFirmly(long now) {
		Map<String, Object> m = summary();
		m.put("uuid", uuid);
		m.put("state", state);
		m.put("scales", scales());
		m.put("raise_end_time", raiseEndSeconds(now));
		m.put("count_down_time", countDownSeconds(now));
		m.put("type", type);
		m.put("award", award);
		return m;
	}
}
