package com.rd.yunfu.stub;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Articles and site pages (Discover tab): the site's notices (nid notice) and the help centre's
 * articles (nid regtion: registration, charney: recharge, investment: investing), seeded at start,
 * listed by /app/extra/noticeList.html a page at a time, newest first, and opened by id with
 * /app/extra/noticeDetail.html (NoticeContentActivity always sends nid "notice", so the id alone
 * picks the article). The four pages WebViewActivity opens are plain HTML files the stand-in makes.
 */
public class ArticleModule implements Module {
	public static final String[] NIDS = { "notice", "regtion", "charney", "investment" };

	public static class Article {
		public int id;
		public String nid;
		public String title;
		/** HTML */
		public String content;
		/** ms */
		public long addTime;
	}

	/** Seed articles per nid, oldest first: title, then the body's paragraph. */
	private static final String[][][] SEED = {
			{ { "平台正式上线公告", "平台今日正式上线，为您提供稳健透明的理财服务。" },
					{ "关于开通银行卡快捷充值的公告", "平台已开通银行卡快捷充值，绑定银行卡后即可在线充值。" },
					{ "关于调整提现到账时间的公告", "自即日起，工作日16点前申请的提现当日到账，其余次一工作日到账。" },
					{ "春节假期提现安排公告", "春节假期期间提现顺延至节后第一个工作日处理，充值与投资不受影响。" },
					{ "关于系统升级维护的公告", "平台将于本周六凌晨0点至6点进行系统升级，期间暂停服务。" },
					{ "关于新增合作银行的公告", "平台新增多家合作银行，支持的银行卡以绑卡页面列出的为准。" },
					{ "稳稳固收系列产品上线公告", "稳稳固收系列产品今日上线，期限灵活，起投金额低。" },
					{ "关于客服热线服务时间调整的公告", "客服热线服务时间调整为每日9点至21点。" },
					{ "关于防范电信诈骗的提示", "平台工作人员不会索要您的密码和验证码，请谨防诈骗。" },
					{ "清明节假期安排公告", "清明节假期期间提现顺延至节后第一个工作日处理。" },
					{ "宝可贷产品募集规则说明", "宝可贷产品募集期满或募集完成即开始计息。" },
					{ "关于手机客户端新版本发布的公告", "手机客户端新版本已发布，请更新后使用。" },
					{ "劳动节假期提现安排公告", "劳动节假期期间提现顺延至节后第一个工作日处理。" } },
			{ { "如何注册账号？", "在登录页点击注册，输入手机号码和短信验证码，设置登录密码即可完成注册。" },
					{ "收不到短信验证码怎么办？", "请确认手机号码无误、信号良好，60秒后可重新获取验证码。" },
					{ "如何进行实名认证？", "在账户安全中填写真实姓名和身份证号码，提交后即完成实名认证。" },
					{ "忘记登录密码怎么办？", "在登录页点击忘记密码，通过短信验证码验证手机号码后重新设置密码。" } },
			{ { "如何绑定银行卡？", "在资产页点击银行卡，选择开户银行并填写卡号、开户地区和预留手机号码。" },
					{ "如何充值？", "在资产页点击充值，输入充值金额和交易密码即可。" },
					{ "充值有手续费吗？", "充值不收取手续费。" },
					{ "充值多久到账？", "充值成功后资金实时到账，可立即用于投资。" } },
			{ { "如何投资？", "在理财页选择产品，输入投资金额和交易密码即可完成投资。" },
					{ "起投金额是多少？", "各产品的起投金额见产品详情页，最低100元起投。" },
					{ "收益如何计算？", "收益 = 投资金额 × 年化收益率 × 投资天数 ÷ 365。" },
					{ "投资后可以撤销吗？", "投资成功后资金即被冻结，不能撤销。" } } };

	/** The pages WebViewActivity opens: path, title (as the app's bar shows it), body. */
	private static final String[][] PAGES = {
			{ "/app/extra/appPage.html", "推荐", "<p>把本应用推荐给好友，一起稳健理财。</p>" },
			{ "/app/extra/bankProtocol.html", "银行卡绑定协议",
					"<p>一、用户绑定的银行卡须为本人名下的借记卡。</p><p>二、充值和提现只通过绑定的银行卡进行。</p>"
							+ "<p>三、更换银行卡须联系客服办理。</p>" },
			{ "/app/extra/creditApply.html", "信贷申请",
					"<p>填写借款金额、期限和联系方式，提交后客服将在一个工作日内与您联系。</p>" },
			{ "/app/extra/insurance.html", "保险", "<p>为您的资金提供保障，详情请咨询客服。</p>" } };

	private final List<Article> articles = new ArrayList<Article>();
	private int nextId = 1;

	@Override
	public void register(final StubServer s) {
		long now = s.now();
		for (int n = 0; n < SEED.length; n++) {
			String[][] seed = SEED[n];
			for (int i = 0; i < seed.length; i++) {
				// a day apart, the last one an hour ago
				add(NIDS[n], seed[i][0], "<p>" + seed[i][1] + "</p>", now - StubServer.HOUR - (seed.length - 1 - i) * StubServer.DAY);
			}
		}
		for (String[] page : PAGES) {
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[1]
					+ "</title></head><body><h1>" + page[1] + "</h1>" + page[2] + "</body></html>";
			try {
				s.putFile(page[0], html.getBytes("UTF-8"), "text/html; charset=utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		// page (1-based), nid
		s.route("/app/extra/noticeList.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String nid = r.get("nid", "");
				if (!Arrays.asList(NIDS).contains(nid)) {
					return Reply.error("没有这个分类");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Article a : list(nid)) {
					rows.add(Reply.row("id", a.id, "title", a.title, "add_time", Reply.seconds(a.addTime)));
				}
				return Reply.page(r, "notice_list", rows, "暂无数据", "已无更多数据");
			}
		});
		// id, nid
		s.route("/app/extra/noticeDetail.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				Article a = byId(r.getInt("id", 0));
				if (a == null) {
					return Reply.error("文章不存在");
				}
				return Reply.ok("成功").with("title", a.title).with("content", a.content);
			}
		});
	}

	/** Adds an article (nid one of NIDS); returns it. */
	public synchronized Article add(String nid, String title, String content, long addTime) {
		Article a = new Article();
		a.id = nextId++;
		a.nid = nid;
		a.title = title;
		a.content = content;
		a.addTime = addTime;
		articles.add(a);
		return a;
	}

	/** The nid's articles, newest first. */
	public synchronized List<Article> list(String nid) {
		List<Article> l = new ArrayList<Article>();
		for (Article a : articles) {
			if (a.nid.equals(nid)) {
				l.add(a);
			}
		}
		// stable: articles of the same time stay in the order they were added
		Collections.sort(l, new Comparator<Article>() {
			@Override
			public int compare(Article a, Article b) {
				return Long.compare(b.addTime, a.addTime);
			}
		});
		return l;
	}

	public synchronized Article byId(int id) {
		for (Article a : articles) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}
}
