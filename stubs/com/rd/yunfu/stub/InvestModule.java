package com.rd.yunfu.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Investing: the product lists (InvestAct), a product's detail, repayment plan and investment
 * records, the purchase (BuyAct), the trust booking (BookingAct), the cash-loan application
 * (BespeakAct) and the user's bookings (BookRecordActivity). Lists are paged by 10; a page past the
 * end answers 5.
 */
public class InvestModule implements Module {
	static final int PAGE_SIZE = 10;
	private static final long DAY = 24 * 3600 * 1000L;

	/** A trust booking (doTrustApply) or a cash-loan application (doBespeak). */
	static class Booking {
		User user;
		Product trust;
		String name, phone, borrowUse, description, limitTime;
		double money;
		long addTime;
	}

	/** All tenders, oldest first (each is also in its user's tenders). */
	private final List<Tender> tenders = new ArrayList<Tender>();
	private final List<Booking> trustApplies = new ArrayList<Booking>();
	private final List<Booking> bespeaks = new ArrayList<Booking>();
	private int nextTenderId = 1;

	@Override
	public void register(final StubServer s) {
		// form: page, type (120 for 稳健收益; none for 网金)
		s.route("/app/invest/investList.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				int type = r.getInt("type", -1);
				List<Object> rows = new ArrayList<Object>();
				for (Product p : s.products().all()) {
					if (type < 0 ? p.category == 2 : p.category != 3 && p.type == type) {
						rows.add(p.toFirmly(s.now()));
					}
				}
				return page(r, rows, "invest_list");
			}
		});
		// form: page; the list under invest_list, as InvestAct reads it
		s.route("/app/trust/trustList.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Product p : s.products().list(3)) {
					Map<String, Object> m = summary(p);
					m.put("style", p.style);
					m.put("return_account", returnAccount(p));
					rows.add(m);
				}
				return page(r, rows, "invest_list");
			}
		});
		// form: id, token
		s.route("/app/invest/investDetail.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				if (p == null) {
					return Reply.error("项目不存在");
				}
				List<Object> pics = new ArrayList<Object>();
				for (int i = 0; i < p.pics.size(); i++) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", p.id * 100 + i);
					m.put("type", p.pics.get(i)[0]);
					m.put("sort", i);
					m.put("url", s.url((String) p.pics.get(i)[1]));
					m.put("add_time", p.addTime / 1000);
					pics.add(m);
				}
				return detail(p).with("styleStr", p.styleStr).with("style", p.style).with("award", p.award)
						.with("base_money", p.baseMoney).with("most_account", (long) p.mostAccount)
						.with("is_mb", p.bidPassword == null ? 0 : 1).with("pic", pics);
			}
		});
		// form: id, token
		s.route("/app/trust/trustDetail.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				if (p == null || p.category != 3) {
					return Reply.error("信托产品不存在");
				}
				return detail(p).with("begin_account", p.lowestAccount).with("financing", p.financing)
						.with("style", p.style).with("trust_type_content", p.trustTypeContent)
						.with("repayment_source", p.repaymentSource).with("return_account", returnAccount(p));
			}
		});
		// form: id, token: the borrower's plan on the whole amount raised
		s.route("/app/invest/repayList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				if (p == null) {
					return Reply.error("项目不存在");
				}
				List<Object> rows = new ArrayList<Object>();
				for (Tender.Repayment rp : plan(p, p.account)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("repayment_account", round(rp.capital + rp.interest));
					m.put("repayment_time", rp.time / 1000);
					rows.add(m);
				}
				return Reply.ok("成功").with("repayList", rows);
			}
		});
		// form: id, token
		s.route("/app/invest/toInvest.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				if (p == null) {
					return Reply.error("项目不存在");
				}
				return Reply.ok("成功").with("use_money", r.user.available).with("lowest_account", (long) p.lowestAccount)
						.with("account_wait", p.account - p.accountYes).with("most_account", (long) p.mostAccount);
			}
		});
		// form: uuid, money, pay_pwd, pwd (定向标 only), token
		s.route("/app/invest/doInvest.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				return invest(s, r);
			}
		});
		// form: id, page, token
		s.route("/app/invest/tenderList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				int id = r.getInt("id", -1);
				List<Object> rows = new ArrayList<Object>();
				for (int i = tenders.size() - 1; i >= 0; i--) {
					Tender t = tenders.get(i);
					if (t.product.id == id) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("addtime", time(t.addTime));
						m.put("username", mask(t.user.username));
						m.put("money", t.money);
						rows.add(m);
					}
				}
				return page(r, rows, "tender_list");
			}
		});
		// form: id, apply_user_name, apply_user_phone, token
		s.route("/app/trust/doTrustApply.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				Booking b = new Booking();
				b.name = r.get("apply_user_name", "");
				b.phone = r.get("apply_user_phone", "");
				if (p == null || p.category != 3) {
					return Reply.error("信托产品不存在");
				}
				if (b.name.length() == 0 || b.phone.length() == 0) {
					return Reply.error("请填写姓名和手机号码");
				}
				b.user = r.user;
				b.trust = p;
				b.addTime = s.now();
				trustApplies.add(b);
				return Reply.ok("预约成功");
			}
		});
		// form: name, phone, borrow_use, description, limit_time, money, token
		s.route("/app/extra/doBespeak.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Booking b = new Booking();
				b.name = r.get("name", "");
				b.phone = r.get("phone", "");
				b.borrowUse = r.get("borrow_use", "");
				b.description = r.get("description", "");
				b.limitTime = r.get("limit_time", "");
				b.money = r.getDouble("money", 0);
				if (b.name.length() == 0 || b.phone.length() == 0 || b.borrowUse.length() == 0
						|| b.description.length() == 0 || b.limitTime.length() == 0) {
					return Reply.error("请填写全信息！");
				}
				if (b.money <= 0) {
					return Reply.error("借款金额有误");
				}
				b.user = r.user;
				b.addTime = s.now();
				bespeaks.add(b);
				return Reply.ok("预约贷款成功");
			}
		});
		// form: page, token
		s.route("/app/account/myBespeak.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Booking b : newestOf(bespeaks, r.user)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("borrow_use", b.borrowUse);
					m.put("money", b.money);
					m.put("add_time", b.addTime / 1000);
					m.put("limit_time", b.limitTime);
					rows.add(m);
				}
				return page(r, rows, "my_bespeak_list");
			}
		});
		// form: page, token
		s.route("/app/account/myTrustApply.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Booking b : newestOf(trustApplies, r.user)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("trust_name", b.trust.name);
					m.put("apr", b.trust.apr);
					m.put("financing", b.trust.financing);
					m.put("add_time", b.addTime / 1000);
					m.put("time_limit", b.trust.timeLimit);
					rows.add(m);
				}
				return page(r, rows, "my_trust_apply_list");
			}
		});
	}

	/** doInvest: checks the trading password, the product, the amount and the balance, then invests. */
	private Reply invest(StubServer s, Request r) {
		User u = r.user;
		Product p = s.products().byUuid(r.getLong("uuid", -1));
		double money = r.getDouble("money", 0);
		if (p == null) {
			return Reply.error("项目不存在");
		}
		if (!u.hasPayPassword()) {
			return Reply.error("请先设置交易密码");
		}
		if (!u.payPassword.equals(r.get("pay_pwd"))) {
			return Reply.error("交易密码错误");
		}
		if (p.bidPassword != null && !p.bidPassword.equals(r.get("pwd"))) {
			return Reply.error("定向密码错误");
		}
		long now = s.now();
		if (!p.isOpen(now)) {
			return Reply.error("该项目当前不可投资");
		}
		double left = p.account - p.accountYes;
		if (money <= 0 || money < p.lowestAccount && money != left) {
			return Reply.error("单笔投资不能低于" + p.lowestAccount + "元");
		}
		if (money > p.mostAccount) {
			return Reply.error("单笔投资不能超过" + p.mostAccount + "元");
		}
		if (money > left) {
			return Reply.error("投资金额超过剩余可投金额" + left + "元");
		}
		if (money > u.available) {
			return Reply.error("可用余额不足");
		}
		u.available = round(u.available - money);
		p.accountYes += money;
		if (p.accountYes >= p.account) {
			p.state = 3;
		}
		Tender t = new Tender();
		t.id = nextTenderId++;
		t.user = u;
		t.product = p;
		t.money = money;
		t.addTime = now;
		t.plan.addAll(plan(p, money));
		for (Tender.Repayment rp : t.plan) {
			t.interest = round(t.interest + rp.interest);
		}
		tenders.add(t);
		u.tenders.add(t);
		LogEntry log = new LogEntry();
		log.type = "tender";
		log.money = money;
		log.balance = u.available;
		log.addTime = now;
		log.remark = "投资" + p.name;
		u.logs.add(log);
		s.addMessage(u, "投资成功", "您已成功投资" + p.name + "，投资金额" + money + "元，预计收益" + t.interest + "元。");
		return Reply.ok("投资成功");
	}

	/**
	 * The collections of money invested in p: from the raise end, by the product's repayment style
	 * (the wording TextConvertTool.getReturnStyleInt reads), interest rounded to the cent.
	 */
	static List<Tender.Repayment> plan(Product p, double money) {
		int n = Integer.parseInt("0" + p.timeLimit.replaceAll("\\D", ""));
		boolean isDay = p.timeLimit.contains("天");
		double rate = p.apr / 100;
		List<Tender.Repayment> l = new ArrayList<Tender.Repayment>();
		if (isDay || "按日".equals(p.styleStr)) {
			int days = isDay ? n : n * 30;
			add(l, money, money * rate * days / 360, p.raiseEnd + days * DAY);
		} else if ("按月分期还款".equals(p.styleStr) || "按季还本息".equals(p.styleStr)) {
			int step = "按季还本息".equals(p.styleStr) ? 3 : 1;
			int periods = (n + step - 1) / step;
			double i = rate * step / 12;
			double pow = Math.pow(1 + i, periods);
			double payment = money * i * pow / (pow - 1);
			double rest = money;
			for (int k = 1; k <= periods; k++) {
				double interest = round(rest * i);
				double capital = k == periods ? rest : round(payment - interest);
				rest = round(rest - capital);
				add(l, capital, interest, month(p.raiseEnd, k * step));
			}
		} else if ("按月还息到期还本".equals(p.styleStr)) {
			for (int k = 1; k <= n; k++) {
				add(l, k == n ? money : 0, money * rate / 12, month(p.raiseEnd, k));
			}
		} else {
			add(l, money, money * rate / 12 * n, month(p.raiseEnd, n));
		}
		return l;
	}

	private static void add(List<Tender.Repayment> l, double capital, double interest, long time) {
		Tender.Repayment rp = new Tender.Repayment();
		rp.period = l.size() + 1;
		rp.capital = capital;
		rp.interest = round(interest);
		rp.time = time;
		l.add(rp);
	}

	private static long month(long from, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	/** What the least investment in a trust earns over its period. */
	private static double returnAccount(Product p) {
		int months = Integer.parseInt("0" + p.timeLimit.replaceAll("\\D", ""));
		return round(p.lowestAccount * p.apr / 100 * months / 12);
	}

	/** The fields every product detail and list row share. */
	private static Map<String, Object> summary(Product p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("uuid", p.uuid);
		m.put("name", p.name);
		m.put("apr", p.apr);
		m.put("account", p.account);
		m.put("lowest_account", p.lowestAccount);
		m.put("time_limit", p.timeLimit);
		m.put("add_time", p.addTime / 1000);
		return m;
	}

	private static Reply detail(Product p) {
		Reply reply = Reply.ok("成功");
		reply.putAll(summary(p));
		return reply.with("status", p.state).with("scales", (int) p.scales()).with("type", p.type)
				.with("content", p.content());
	}

	/** One page of rows under key; a page past the end answers 5. */
	private static Reply page(Request r, List<Object> rows, String key) {
		int page = Math.max(1, r.getInt("page", 1));
		int from = (page - 1) * PAGE_SIZE;
		if (from >= rows.size()) {
			return Reply.of(5, page > 1 ? "已无更多数据" : "暂无数据");
		}
		return Reply.ok("成功").with(key, rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	private static List<Booking> newestOf(List<Booking> all, User u) {
		List<Booking> l = new ArrayList<Booking>();
		for (Booking b : all) {
			if (b.user == u) {
				l.add(b);
			}
		}
		Collections.reverse(l);
		return l;
	}

	/** 13912345678 → 139****5678 */
	private static String mask(String name) {
		return name.length() < 7 ? name : name.substring(0, 3) + "****" + name.substring(name.length() - 4);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
