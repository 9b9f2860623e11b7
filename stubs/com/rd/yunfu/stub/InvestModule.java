package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Investing: the product lists (InvestAct), a product's detail, repayment plan and investment
 * records, the purchase (BuyAct), the trust booking (BookingAct), the cash-loan application
 * (BespeakAct) and the user's bookings (BookRecordActivity). Lists are paged by 10; a page past the
 * end answers 5.
 */
public class InvestModule implements Module {

	/** A trust booking (doTrustApply) or a cash-loan application (doBespeak), as the booking lists show it. */
	static class Booking {
		User user;
		Product trust;
		String borrowUse, limitTime;
		double money;
		long addTime;
	}

	private final List<Booking> trustApplies = new ArrayList<Booking>();
	private final List<Booking> bespeaks = new ArrayList<Booking>();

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
				return Reply.page(r, "invest_list", rows, "暂无数据", "已无更多数据");
			}
		});
		// form: page; the list under invest_list, as InvestAct reads it
		s.route("/app/trust/trustList.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Product p : s.products().list(3)) {
					Map<String, Object> m = p.summary();
					m.put("uuid", p.uuid);
					m.put("style", p.style);
					m.put("return_account", returnAccount(p));
					rows.add(m);
				}
				return Reply.page(r, "invest_list", rows, "暂无数据", "已无更多数据");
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
				for (int i = 0; i < Product.PIC_TYPES.length; i++) {
					pics.add(Reply.row("id", p.id * 100 + i, "type", Product.PIC_TYPES[i], "sort", i, "url",
							s.url(p.picPath(Product.PIC_TYPES[i])), "add_time", Reply.seconds(p.addTime)));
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
					rows.add(Reply.row("repayment_account", Reply.cents(rp.capital + rp.interest), "repayment_time",
							Reply.seconds(rp.time)));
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
				List<Tender> tenders = new ArrayList<Tender>();
				for (User u : s.users()) {
					for (Tender t : u.tenders) {
						if (t.product != null && t.product.id == id) {
							tenders.add(t);
						}
					}
				}
				// newest first
				Collections.sort(tenders, new Comparator<Tender>() {
					@Override
					public int compare(Tender a, Tender b) {
						return Long.compare(b.addTime, a.addTime);
					}
				});
				List<Object> rows = new ArrayList<Object>();
				for (Tender t : tenders) {
					rows.add(Reply.row("addtime", Reply.date(t.addTime, "yyyy-MM-dd HH:mm:ss"), "username",
							Reply.mask(t.user.username), "money", t.money));
				}
				return Reply.page(r, "tender_list", rows, "暂无数据", "已无更多数据");
			}
		});
		// form: id, apply_user_name, apply_user_phone, token
		s.route("/app/trust/doTrustApply.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Product p = s.products().byId(r.getInt("id", -1));
				if (p == null || p.category != 3) {
					return Reply.error("信托产品不存在");
				}
				// The stub only checks that the name and phone are non-empty. The Booking it keeps
				// stores neither, so myTrustApply can list only the trust's own fields.
				if (r.get("apply_user_name", "").length() == 0 || r.get("apply_user_phone", "").length() == 0) {
					return Reply.error("请填写姓名和手机号码");
				}
				Booking b = new Booking();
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
				b.borrowUse = r.get("borrow_use", "");
				b.limitTime = r.get("limit_time", "");
				b.money = r.getDouble("money", 0);
				// name, phone and description are only checked for being non-empty. The Booking
				// keeps none of them, so myBespeak shows only the use, amount, time and term.
				if (r.get("name", "").length() == 0 || r.get("phone", "").length() == 0 || b.borrowUse.length() == 0
						|| r.get("description", "").length() == 0 || b.limitTime.length() == 0) {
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
				for (Booking b : StubServer.newestFirst(bespeaks)) {
					if (b.user == r.user) {
						rows.add(Reply.row("borrow_use", b.borrowUse, "money", b.money, "add_time", Reply.seconds(b.addTime),
								"limit_time", b.limitTime));
					}
				}
				return Reply.page(r, "my_bespeak_list", rows, "暂无数据", "已无更多数据");
			}
		});
		// form: page, token
		s.route("/app/account/myTrustApply.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Booking b : StubServer.newestFirst(trustApplies)) {
					if (b.user == r.user) {
						rows.add(Reply.row("trust_name", b.trust.name, "apr", b.trust.apr, "financing", b.trust.financing,
								"add_time", Reply.seconds(b.addTime), "time_limit", b.trust.timeLimit));
					}
				}
				return Reply.page(r, "my_trust_apply_list", rows, "暂无数据", "已无更多数据");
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
		Reply refused = MoneyModule.checkPayPassword(u, r.get("pay_pwd"));
		if (refused != null) {
			return refused;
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
		u.available = Reply.cents(u.available - money);
		p.accountYes += money;
		if (p.accountYes >= p.account) {
			p.state = 3;
		}
		Tender t = new Tender();
		t.user = u;
		t.product = p;
		t.money = money;
		t.addTime = now;
		t.plan.addAll(plan(p, money));
		for (Tender.Repayment rp : t.plan) {
			rp.tender = t;
			t.interest = Reply.cents(t.interest + rp.interest);
		}
		u.tenders.add(t);
		MoneyModule.log(s, u, "tender", money, "投资" + p.name);
		s.addMessage(u, "投资成功", "您已成功投资" + p.name + "，投资金额" + money + "元，预计收益" + t.interest + "元。");
		return Reply.ok("投资成功");
	}

	/**
	 * The collections of money invested in p: from the raise end, by the product's repayment style
	 * (the wording TextConvertTool.getReturnStyleInt reads), interest rounded to the cent.
	 */
	static List<Tender.Repayment> plan(Product p, double money) {
		int n = p.limit();
		boolean isDay = p.timeLimit.contains("天");
		double rate = p.apr / 100;
		List<Tender.Repayment> l = new ArrayList<Tender.Repayment>();
		if (isDay || "按日".equals(p.styleStr)) {
			int days = isDay ? n : n * 30;
			add(l, money, money * rate * days / 360, p.raiseEnd + days * StubServer.DAY);
		} else if ("按月分期还款".equals(p.styleStr) || "按季还本息".equals(p.styleStr)) {
			int step = "按季还本息".equals(p.styleStr) ? 3 : 1;
			int periods = (n + step - 1) / step;
			double i = rate * step / 12;
			double pow = Math.pow(1 + i, periods);
			double payment = money * i * pow / (pow - 1);
			double rest = money;
			for (int k = 1; k <= periods; k++) {
				double interest = Reply.cents(rest * i);
				double capital = k == periods ? rest : Reply.cents(payment - interest);
				rest = Reply.cents(rest - capital);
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
		rp.capital = capital;
		rp.interest = Reply.cents(interest);
		rp.time = time;
		l.add(rp);
	}

	private static long month(long from, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	/** What the least investment in a trust (a period in months) earns over its period. */
	private static double returnAccount(Product p) {
		return Reply.cents(p.lowestAccount * p.apr / 100 * p.limit() / 12);
	}

	private static Reply detail(Product p) {
		Reply reply = Reply.ok("成功");
		reply.putAll(p.summary());
		return reply.with("status", p.state).with("scales", (int) p.scales()).with("type", p.type)
				.with("content", p.content());
	}
}
