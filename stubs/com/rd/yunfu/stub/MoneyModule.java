package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Money in and out, the bank card and the record lists of the Account tab: recharge (doRecharge),
 * withdrawal (toCash, doCash), binding a card with an SMS code (addBankList, toAddBank, doAddBank,
 * myBank), the account log and its parts (log, rechargeLogList, cashLogList, hasTenderList,
 * collectionList), the user's investments (myInvestList) and the users they invited (inviteList).
 * Lists answer Reply.PAGE_SIZE rows a page, newest first; a page past the end answers 5 "暂无数据".
 */
public class MoneyModule implements Module {
	/** The banks a card may be bound with; the id addBankList gives is the index + 1. */
	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行",
			"兴业银行", "中国光大银行", "中国民生银行", "平安银行" };
	private static final String CODE_PURPOSE = "bindbank";

	/** A card waiting for its SMS code (toAddBank done, doAddBank not yet). */
	private static class PendingCard {
		User user;
		String bankName;
		String accountNo;
		String phone;
	}

	private final Map<String, PendingCard> pending = new HashMap<String, PendingCard>();
	private int nextOrder = 1;
	private int nextTrade = 1;

	@Override
	public void register(final StubServer s) {
		// form: money, pay_pwd
		s.route("/app/account/doRecharge.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Reply refused = checkPayPassword(r.user, r.get("pay_pwd"));
				if (refused != null) {
					return refused;
				}
				double money = r.getDouble("money", 0);
				if (!(money >= 0.1)) {
					return Reply.error("充值金额不能小于0.1元");
				}
				// The stub credits the amount to the balance at once and logs it as 充值成功. It has
				// no payment step, and doRecharge does not check for a bound card.
				r.user.available = Reply.cents(r.user.available + money);
				LogEntry e = log(s, r.user, "recharge", money, "充值");
				e.tradeNo = Reply.date(e.addTime, "yyyyMMddHHmmss") + String.format("%04d", nextTrade++);
				e.status = "充值成功";
				return Reply.ok("充值成功");
			}
		});
		s.route("/app/account/toCash.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				if (u.bankAccountNo == null) {
					return Reply.of(5, "请先绑定银行卡");
				}
				List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
				cards.add(Reply.row("bank_account_no", u.bankAccountNo, "bank_name", u.bankName));
				// the stand-in keeps no lock on the trading password
				return Reply.ok("成功").with("bank_list", cards).with("use_money", Reply.money(u.available))
						.with("is_pay_lock", "0");
			}
		});
		// form: money, pay_pwd, bank_account_no
		s.route("/app/account/doCash.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				if (u.bankAccountNo == null || !u.bankAccountNo.equals(r.get("bank_account_no"))) {
					return Reply.error("请提现到已绑定的银行卡");
				}
				Reply refused = checkPayPassword(u, r.get("pay_pwd"));
				if (refused != null) {
					return refused;
				}
				double money = r.getDouble("money", 0);
				if (!(money > 2)) {
					return Reply.error("提现金额需大于2元");
				}
				if (money > u.available) {
					return Reply.error("可提现余额不足");
				}
				// The stub takes the withdrawal off the balance at once and logs it as 提现成功. It
				// keeps no pending state and charges no fee.
				u.available = Reply.cents(u.available - money);
				log(s, u, "cash", money, "提现").status = "提现成功";
				return Reply.ok("提现成功");
			}
		});
		s.route("/app/account/addBankList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < BANKS.length; i++) {
					banks.add(Reply.row("id", i + 1, "name", BANKS[i]));
				}
				return Reply.ok("成功").with("bank_list", banks).with("real_name", r.user.realName);
			}
		});
		// form: reserved_phone, city, province, bank_branch, bank_name, bank_account_no, bank_nos
		s.route("/app/account/toAddBank.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				// The stub never reads the form's bank_branch and bank_nos, and the PendingCard
				// keeps only the bank, card number and phone.
				User u = r.user;
				String bank = r.get("bank_name", "");
				String no = r.get("bank_account_no", "");
				String phone = r.get("reserved_phone", "");
				if (u.bankAccountNo != null) {
					return Reply.error("已绑定银行卡");
				}
				if (u.realNameStatus != 1) {
					return Reply.error("请先完成实名认证");
				}
				if (!Arrays.asList(BANKS).contains(bank)) {
					return Reply.error("请选择开户银行");
				}
				if (r.get("province", "").length() == 0 || r.get("city", "").length() == 0) {
					return Reply.error("请选择开户地区");
				}
				if (!no.matches("\\d{12,19}")) {
					return Reply.error("银行卡号不正确");
				}
				if (!phone.matches(StubServer.PHONE)) {
					return Reply.error("手机号码不合法");
				}
				PendingCard p = new PendingCard();
				p.user = u;
				p.bankName = bank;
				p.accountNo = no;
				p.phone = phone;
				int id = nextOrder++;
				String orderNo = "BK" + u.id + "-" + id;
				pending.put(orderNo, p);
				s.sendCode(phone, CODE_PURPOSE);
				return Reply.ok("验证码已发送").with("bank_card_id", String.valueOf(id))
						.with("request_time", Reply.date(s.now(), "yyyyMMddHHmmss"))
						.with("identity_no", u.cardId).with("identity_type", "0").with("order_no", orderNo);
			}
		});
		// form: identity_no, identity_type, order_no, request_time, bank_card_id, verify_code
		s.route("/app/account/doAddBank.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				// The stub reads only order_no and verify_code. The identity_no, identity_type,
				// request_time and bank_card_id that the form sends back are ignored.
				PendingCard p = pending.get(r.get("order_no", ""));
				if (p == null || p.user != r.user) {
					return Reply.error("绑卡申请无效，请重新提交");
				}
				String error = s.codeError(p.phone, CODE_PURPOSE, r.get("verify_code", ""));
				if (error != null) {
					return Reply.error(error);
				}
				s.useCode(p.phone);
				pending.remove(r.get("order_no", ""));
				r.user.bankName = p.bankName;
				r.user.bankAccountNo = p.accountNo;
				return Reply.ok("绑定成功");
			}
		});
		s.route("/app/account/myBank.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				if (u.bankAccountNo == null) {
					return Reply.of(5, "暂无数据");
				}
				return Reply.ok("成功").with("bank_name", u.bankName)
						.with("bank_account_no", u.bankAccountNo.substring(u.bankAccountNo.length() - 4));
			}
		});
		// form: page (all lists below)
		s.route("/app/account/log.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (LogEntry e : StubServer.newestFirst(r.user.logs)) {
					rows.add(Reply.row("money", Reply.money(e.money), "name", e.remark != null ? e.remark : e.type, "use_money",
							Reply.money(e.balance), "add_time", Reply.seconds(e.addTime)));
				}
				return Reply.page(r, "log_list", rows, "暂无数据", "暂无数据");
			}
		});
		s.route("/app/account/rechargeLogList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (LogEntry e : StubServer.newestFirst(r.user.logs)) {
					if (e.type.equals("recharge")) {
						// type 4 快捷充值 (by the bound card); the list shows add_time as it comes
						rows.add(Reply.row("money", Reply.money(e.money), "type", "4", "trade_No", e.tradeNo, "status", e.status,
								"add_time", Reply.date(e.addTime, "yyyy-MM-dd HH:mm")));
					}
				}
				return Reply.page(r, "recharge_log_list", rows, "暂无数据", "暂无数据");
			}
		});
		s.route("/app/account/cashLogList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (LogEntry e : StubServer.newestFirst(r.user.logs)) {
					if (e.type.equals("cash")) {
						rows.add(Reply.row("money", Reply.money(e.money), "bank", r.user.bankName, "status", e.status, "add_time",
								Reply.seconds(e.addTime)));
					}
				}
				return Reply.page(r, "cash_log_list", rows, "暂无数据", "暂无数据");
			}
		});
		s.route("/app/account/hasTenderList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Tender t : StubServer.newestFirst(r.user.tenders)) {
					// endtime: the last collection's date once the product is full ("" while raising)
					String end = t.product.state == 1 || t.plan.isEmpty() ? ""
							: Reply.date(t.plan.get(t.plan.size() - 1).time, "yyyy-MM-dd");
					rows.add(Reply.row("endtime", end, "money", Reply.money(t.money), "name", t.product.name, "wait_interest",
							Reply.money(t.sum(false, false)), "yes_interest", Reply.money(t.sum(true, false)), "status",
							String.valueOf(t.product.state)));
				}
				return Reply.page(r, "has_tender_list", rows, "暂无数据", "暂无数据");
			}
		});
		// form: page, status (0 pending, 1 received)
		s.route("/app/account/collectionList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				final boolean received = "1".equals(r.get("status"));
				List<Tender.Repayment> due = new ArrayList<Tender.Repayment>();
				for (Tender t : r.user.tenders) {
					for (Tender.Repayment p : t.plan) {
						if ((p.receivedTime != 0) == received) {
							due.add(p);
						}
					}
				}
				// pending: the next due first; received: the latest received first
				Collections.sort(due, new Comparator<Tender.Repayment>() {
					@Override
					public int compare(Tender.Repayment x, Tender.Repayment y) {
						return received ? Long.compare(y.receivedTime, x.receivedTime) : Long.compare(x.time, y.time);
					}
				});
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Tender.Repayment p : due) {
					rows.add(Reply.row("name", p.tender.product.name, "capital", Reply.money(p.capital), "interest",
							Reply.money(p.interest), "add_time", Reply.seconds(p.tender.addTime), "repayment_time",
							Reply.seconds(received ? p.receivedTime : p.time)));
				}
				return Reply.page(r, "collection_list", rows, "暂无数据", "暂无数据");
			}
		});
		s.route("/app/account/myInvestList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Tender t : StubServer.newestFirst(r.user.tenders)) {
					double yes = t.sum(true, true) + t.sum(true, false);
					double wait = t.sum(false, true) + t.sum(false, false);
					// scales: the share collected so far, percent
					double scales = yes + wait == 0 ? 0 : Math.round(yes * 10000 / (yes + wait)) / 100.0;
					rows.add(Reply.row("name", t.product.name, "repayment_yes_account", Reply.money(yes), "scales",
							String.valueOf(scales), "wait_collection", Reply.money(wait)));
				}
				return Reply.page(r, "my_invest_list", rows, "暂无数据", "暂无数据");
			}
		});
		s.route("/app/user/inviteList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (User u : StubServer.newestFirst(s.users())) {
					if (u.inviter == r.user) {
						rows.add(Reply.row("invite_user", Reply.mask(u.phone), "invite_time", Reply.seconds(u.addTime)));
					}
				}
				return Reply.page(r, "invite_list", rows, "暂无数据", "暂无数据");
			}
		});
	}

	/** null when the trading password is set and matches; else the refusal. */
	static Reply checkPayPassword(User u, String pwd) {
		if (!u.hasPayPassword()) {
			return Reply.error("请先设置交易密码");
		}
		if (!u.payPassword.equals(pwd)) {
			return Reply.error("交易密码错误");
		}
		return null;
	}

	/** Adds a line to the user's account log, with the available balance after it. */
	public static LogEntry log(StubServer s, User u, String type, double money, String remark) {
		LogEntry e = new LogEntry();
		e.type = type;
		e.money = money;
		e.balance = u.available;
		e.addTime = s.now();
		e.remark = remark;
		u.logs.add(e);
		return e;
	}
}
