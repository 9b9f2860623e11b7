package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's own data on the Home header and the Account tab: /app/account/realInfo.html (real-name,
 * phone and pay-password states, avatar), /app/account/basic.html (money figures computed from the
 * balance and the tenders' collection plans, unread message count); the message centre
 * (/app/extra/messageList.html, /app/extra/readMessage.html) over the messages the stand-in's events
 * made; and the first-run device report /app/doOper.html.
 */
public class AccountInfoModule implements Module {
	/** The device reports received, in order (the form fields of each). */
	private final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	@Override
	public void register(final StubServer s) {
		// form: oauth_token, user_id
		s.route("/app/account/realInfo.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				return Reply.ok("成功").with("username", u.username).with("phone", u.phone)
						.with("phone_status", u.phoneStatus).with("realname", u.realName)
						.with("realname_status", u.realNameStatus).with("card_id", u.cardId)
						.with("pay_pwd_status", u.hasPayPassword() ? 1 : 0).with("avatar", s.url(u.avatar));
			}
		});
		// form: oauth_token, user_id
		s.route("/app/account/basic.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				long today = startOfDay(s.now());
				double invested = 0, pendingCapital = 0, pendingInterest = 0, earned = 0, yesterday = 0, todays = 0;
				for (Tender t : u.tenders) {
					invested += t.money;
					pendingCapital += t.sum(false, true);
					pendingInterest += t.sum(false, false);
					earned += t.sum(true, false);
					for (Tender.Repayment p : t.plan) {
						// pending ones (receivedTime 0) fall in neither day
						if (p.receivedTime >= today) {
							todays += p.interest;
						} else if (p.receivedTime >= today - StubServer.DAY) {
							yesterday += p.interest;
						}
					}
				}
				return Reply.ok("成功").with("total", Reply.cents(u.available + u.frozen + pendingCapital + pendingInterest))
						.with("useMoney", Reply.cents(u.available)).with("noUseMoney", Reply.cents(u.frozen))
						.with("investIngAmount", Reply.cents(pendingCapital)).with("investAmount", Reply.cents(invested))
						.with("earnAmount", Reply.cents(earned)).with("yesterdayEarnAmount", Reply.cents(yesterday))
						.with("todayEarnAmount", Reply.cents(todays)).with("avatar", s.url(u.avatar))
						.with("unreadMessageCount", s.unreadCount(u));
			}
		});
		// form: page (1-based), oauth_token, user_id
		s.route("/app/extra/messageList.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Message m : s.messagesOf(r.user)) {
					list.add(Reply.row("id", m.id, "title", m.title, "content", m.content, "addtime",
							Reply.date(m.addTime, "yyyy-MM-dd HH:mm"), "state", m.read ? 1 : 0));
				}
				return Reply.page(r, "message_list", list, "暂无消息", "已无更多消息");
			}
		});
		// form: id, oauth_token, user_id
		s.route("/app/extra/readMessage.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				int id = r.getInt("id", -1);
				for (Message m : s.messagesOf(r.user)) {
					if (m.id == id) {
						m.read = true;
						return Reply.ok("成功");
					}
				}
				return Reply.error("消息不存在");
			}
		});
		// form: dev_guid, dev_add_ip, dev_model, dev_version, dev_os, app_id, app_version, app_channel_id,
		// app_module, app_func, app_type; no token
		s.route("/app/doOper.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				if (r.get("app_id", "").length() == 0 || r.get("dev_os", "").length() == 0) {
					return Reply.error("缺少应用或系统信息");
				}
				reports.add(new LinkedHashMap<String, String>(r.fields));
				return Reply.ok("上报成功");
			}
		});
	}

	/** The reports received from the device with that id (dev_guid), oldest first. */
	public List<Map<String, String>> reportsOf(String devGuid) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : reports) {
			if (devGuid.equals(m.get("dev_guid"))) {
				l.add(m);
			}
		}
		return l;
	}

	private static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
