package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's products: a fixed set made from code when the server starts, with sale starts and
 * raise ends relative to that moment. Investments change accountYes (and state once full).
 */
public class ProductStore {
	private static final long HOUR = StubServer.HOUR, DAY = StubServer.DAY;
	/** Repayment styles: wording for getReturnStyleInt, and the getReturnMoneyStyle code where one exists. */
	private static final String[] STYLE_STR = { "按月还息到期还本", "一次性还款", "按日", "按季还本息", "按月分期还款" };
	private static final int[] STYLE_CODE = { 3, 2, 0, 0, 1 };
	private static final String[] LIMITS = { "3个月", "6个月", "30天", "12个月", "6个月" };

	private final List<Product> products = new ArrayList<Product>();
	private int nextId = 1;

	ProductStore(StubServer s, long now) {
		// 稳健收益 (type 120): the two featured ones, one sold out, one not yet on sale, one whose raise ended, the rest open
		Product p = add(s, 1, "宝可贷1期", 12.0, 500000, 0.35, 100, 50000, 0, 120, now);
		p.saleStart = now - DAY;
		p.raiseEnd = now + 2 * HOUR;
		p.homeSlot = "recommend";
		p = add(s, 1, "稳稳固收1号", 9.5, 1000000, 0.6, 1000, 200000, 1, 120, now);
		p.raiseEnd = now + 5 * DAY;
		p.homeSlot = "index";
		p = add(s, 1, "宝可贷2期", 12.5, 100000, 1.0, 100, 20000, 0, 120, now);
		p.state = 3;
		p = add(s, 1, "稳稳固收2号", 11.0, 300000, 0, 100, 30000, 4, 120, now);
		p.saleStart = now + HOUR;
		p = add(s, 1, "稳稳固收3号", 10.0, 200000, 0.8, 100, 50000, 3, 120, now);
		p.raiseEnd = now - HOUR;
		for (int i = 4; i <= 10; i++) {
			add(s, 1, "稳稳固收" + i + "号", 8.0 + (i % 5) * 0.5, 100000 * i, (i * 7 % 10) / 10.0, 100 * (1 + i % 3),
					20000 * i, i % 5, 120, now);
		}
		// 网金: one of each kind
		int[] types = { 101, 102, 103, 104, 112, 110 };
		String[] kinds = { "秒还", "信用", "抵押", "净值", "担保", "流转" };
		int[] netStyles = { 4, 1, 0 };
		for (int i = 0; i < types.length; i++) {
			p = add(s, 2, "网金" + kinds[i] + "-" + (i + 1) + "期", 9.0 + i * 0.6, 50000 * (i + 2), (i * 3 % 10) / 10.0,
					50, 10000 * (i + 1), netStyles[i % 3], types[i], now);
			p.award = i % 3;
		}
		// 信托
		String[] trusts = { "鑫源1号集合信托计划", "恒盛稳健集合信托计划", "安泰城投集合信托计划", "华信优选集合信托计划" };
		String[] financings = { "华东置业有限公司", "恒盛实业集团", "安泰城市建设投资公司", "华信商贸有限公司" };
		String[] kindsTrust = { "房地产类", "工商企业类", "基础设施类", "工商企业类" };
		String[] sources = { "项目销售收入", "企业经营收入", "地方财政收入", "企业经营收入" };
		for (int i = 0; i < trusts.length; i++) {
			p = add(s, 3, trusts[i], 8.5 + i * 0.5, 30000000, (i + 1) / 5.0, 1000000, 30000000, i % 2, 0, now);
			p.timeLimit = (12 + 12 * (i % 2)) + "个月";
			p.financing = financings[i];
			p.trustTypeContent = kindsTrust[i];
			p.repaymentSource = sources[i];
		}
	}

	private Product add(StubServer s, int category, String name, double apr, double account, double invested,
			double lowest, double most, int styleIndex, int type, long now) {
		Product p = new Product();
		p.category = category;
		p.id = nextId++;
		p.uuid = 2016030100000L + p.id;
		p.name = name;
		p.apr = apr;
		p.account = account;
		p.accountYes = Math.round(account * invested);
		p.lowestAccount = lowest;
		p.mostAccount = most;
		p.baseMoney = lowest;
		p.timeLimit = LIMITS[styleIndex];
		p.styleStr = STYLE_STR[styleIndex];
		p.style = STYLE_CODE[styleIndex];
		p.type = type;
		p.addTime = now - (30 - p.id) * HOUR;
		p.saleStart = p.addTime;
		p.raiseEnd = now + (p.id % 7 + 1) * DAY;
		for (int t : Product.PIC_TYPES) {
			s.putFile(p.picPath(t), Png.make(96, 64, 0x3070a0 + p.id * 0x0b0705, 0xf0f0f0 - t * 0x020202), "image/png");
		}
		products.add(p);
		return p;
	}

	/** All products, by id. */
	public List<Product> all() {
		return products;
	}

	/** The products of one category (1 fixed income, 2 net finance, 3 trust), by id. */
	public List<Product> list(int category) {
		List<Product> l = new ArrayList<Product>();
		for (Product p : products) {
			if (p.category == category) {
				l.add(p);
			}
		}
		return l;
	}

	public Product byId(int id) {
		for (Product p : products) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Product byUuid(long uuid) {
		for (Product p : products) {
			if (p.uuid == uuid) {
				return p;
			}
		}
		return null;
	}

	/** The product featured in a home-page slot ("recommend" or "index") while it is open, else null. */
	public Product featured(String slot, long now) {
		for (Product p : products) {
			if (slot.equals(p.homeSlot) && p.isOpen(now)) {
				return p;
			}
		}
		return null;
	}
}
