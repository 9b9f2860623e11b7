/*
 * Static helpers shared across the app: mutable global flags and screen metrics, input checks,
 * money and time formatting, interest estimates, and device or package lookups. The public static
 * fields are plain shared state, read and written directly with no synchronisation. Money
 * formatting goes through BigDecimal with HALF_UP rounding, while calculate works in double and
 * can round each period's interest to cents.
 */
package com.rd.yunfu.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rd.yunfu.app.BuildConfig;

/**
 * 全局状态和常用的校验、格式化、计算方法。
 */
public final class AppTool {
	private static final String TAG = "yunfu";

	/** "1"：当前请求是上拉加载更多；""：整页重新加载 */
	public static String islistmore = "";
	/** 手势锁开关的交接标记："yes"、"no"，"" 表示已处理 */
	public static String isopen = "";
	/** 手势锁状态（"yes"/"no"） */
	public static String islock = "";
	public static String ishome = "";
	/** 当前头像地址 */
	public static String avatar = "";
	/** false：应用刚从后台回来（或刚启动） */
	public static boolean isActive = false;
	/**
	 * Both stay 0 until assigned.
	 */
	public static int screenWidth;
	public static float density;

	private AppTool() {
	}

	/** 调试日志，msg 可以为 null */
	public static void Log(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns null into "null", so a null message is logged instead of
			// throwing.
			android.util.Log.d(TAG, String.valueOf(msg));
		}
	}

	/** 不为 null 且去掉空白后不为空 */
	public static boolean checkStringNoNull(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** 大陆手机号：1 开头、第二位 3-9 的 11 位数字 */
	public static boolean chekPhone(String phone) {
		// matches needs the whole string to fit, so "+8613812345678" or a number with spaces
		// fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 登录密码：6-20 位字母或数字，大写字母、小写字母、数字中至少两种 */
	public static boolean checkpassword(String pwd) {
		// The lookaheads reject strings made only of digits, only lowercase or only uppercase;
		// "abc123" passes, "abcdef" fails, and any symbol fails the character class.
		return pwd != null && pwd.matches("(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)[0-9A-Za-z]{6,20}");
	}

	/**
	 * 交易密码必须是互不相同的数字。
	 *
	 * @return true 表示不合格：含非数字或有重复的数字
	 */
	public static boolean checkPasswordIsDiff(String pwd) {
		if (pwd == null) {
			return true;
		}
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			// indexOf finds the first occurrence, so a repeated digit gives a smaller index;
			// "1231" fails at its last '1', and an empty string passes.
			if (c < '0' || c > '9' || pwd.indexOf(c) != i) {
				return true;
			}
		}
		return false;
	}

	/** 清空布局里所有输入框的内容 */
	public static void checkEditText(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setText("");
			} else if (child instanceof ViewGroup) {
				// Recurses into nested groups, so fields at any depth are cleared.
				checkEditText((ViewGroup) child);
			}
		}
	}

	/** 手机号中间四位打码，如 138****5678；不足 7 位的原样返回 */
	public static String replacephone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 7) {
			return phone;
		}
		// Keeps the first three characters and everything from index 7 on.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 金额保留两位小数（四舍五入），如 "1234.5" → "1234.50"；null、空或不是数字时为 "0.00" */
	public static String convertMoney(String amount) {
		BigDecimal value = parseMoney(amount);
		// BigDecimal parses the text exactly, so "1.005" gives "1.01", and toPlainString turns
		// "1E+3" into "1000.00".
		return value == null ? "0.00" : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 限额、起投金额：千分位，最多两位小数，如 "100000.0" → "100,000"；不是数字时为 "0" */
	public static String convertMoney1(String amount) {
		BigDecimal value = parseMoney(amount);
		// "12345.678" gives "12,345.68".
		return value == null ? "0" : format("#,##0.##", value);
	}

	/** 金额加单位，一万及以上以万计，如 (50000, "元") → "5万元"，(1500, "元") → "1500元" */
	public static String converMoneyAndUnit(double amount, String unit) {
		BigDecimal value = BigDecimal.valueOf(amount);
		if (Math.abs(amount) >= 10000) {
			// Moving the decimal point avoids floating division: 123456 gives "12.3456万"; amounts
			// of -10000 and below also switch to 万.
			return format("0.####", value.movePointLeft(4)) + "万" + unit;
		}
		return format("0.##", value) + unit;
	}

	private static BigDecimal parseMoney(String amount) {
		if (amount == null) {
			return null;
		}
		try {
			// Surrounding spaces are allowed; an empty string throws and becomes null.
			return new BigDecimal(amount.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String format(String pattern, BigDecimal value) {
		// Locale.CHINA fixes '.' and ',' as separators whatever the device locale is.
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.CHINA));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/**
	 * 预计收益。按日计息时日利率为年利率/360。
	 *
	 * @param apr 年化利率（百分数，如 "12.0"）
	 * @param period 期限数字：isDay 时为天数，否则为月数
	 * @param amount 投资金额
	 * @param repayStyle TextConvertTool.getReturnStyleInt 的值：0 按月分期还款（等额本息），1 按季还本息（按季等额本息），
	 *            2 按月还息到期还本，3 一次性还款，4 按日；其它按到期一次还本付息算。按季的期数为月数/3（向上取整）
	 * @param isDay 期限以天计；此时各种方式都按天单利计算
	 * @param extra 未使用（调用者都传 0）
	 * @param isIncomeRound true 时每期回款的利息先四舍五入到分再累加
	 * @throws NumberFormatException 参数不是数字
	 */
	public static double calculate(String apr, String period, String amount, int repayStyle, boolean isDay,
			int extra, boolean isIncomeRound) {
		// "12.0" becomes 0.12; zero or negative rate, period or amount returns 0.
		double rate = Double.parseDouble(apr) / 100;
		int n = Integer.parseInt(period);
		double principal = Double.parseDouble(amount);
		if (n <= 0 || rate <= 0 || principal <= 0) {
			return 0;
		}
		if (isDay || repayStyle == 4) {
			// 按日：天数（不按天给期限时按每月 30 天）
			int days = isDay ? n : n * 30;
			// e.g. 10000 at 12% for 90 days: 10000×0.12×90/360 = 300.
			return periodInterest(principal * rate * days / 360, isIncomeRound);
		}
		switch (repayStyle) {
		case 0:
			// e.g. 10000 at 12% over 12 months at 1% a month pays about 888.49 each month, for
			// about 661.85 interest in total.
			return installmentInterest(principal, rate / 12, n, isIncomeRound);
		case 1:
			// The quarterly rate is a quarter of the annual rate, and months round up to quarters:
			// 12 months gives 4, 7 months gives 3.
			return installmentInterest(principal, rate / 4, (n + 2) / 3, isIncomeRound);
		case 2:
			// The same monthly interest on the full principal is rounded once and multiplied by n;
			// 10000 at 12% for 6 months gives 100×6 = 600.
			return periodInterest(principal * rate / 12, isIncomeRound) * n;
		default:
			// The whole term is computed in one step, principal × rate × months / 12, and rounded
			// once.
			return periodInterest(principal * rate / 12 * n, isIncomeRound);
		}
	}

	/** 等额本息：每期还款额相同，各期利息为剩余本金乘期利率 */
	private static double installmentInterest(double principal, double i, int periods, boolean isIncomeRound) {
		double pow = Math.pow(1 + i, periods);
		// Annuity payment; periods is at least 1 and i is positive here, so pow - 1 is above zero.
		double payment = principal * i * pow / (pow - 1);
		double rest = principal;
		double total = 0;
		for (int k = 0; k < periods; k++) {
			double interest = rest * i;
			total += periodInterest(interest, isIncomeRound);
			// Whatever each payment leaves after the interest repays principal, so rest falls to
			// about zero after the last period.
			rest -= payment - interest;
		}
		return total;
	}

	private static double periodInterest(double interest, boolean isIncomeRound) {
		// valueOf goes through the double's decimal text, so 0.125 rounds to 0.13.
		return isIncomeRound ? BigDecimal.valueOf(interest).setScale(2, RoundingMode.HALF_UP).doubleValue() : interest;
	}

	/** 秒级时间戳（文本）→ "yyyy-MM-dd HH:mm"；不是数字时原样返回 */
	public static String convertTime(String ts) {
		return formatSeconds(ts, "yyyy-MM-dd HH:mm", ts);
	}

	/** 秒级时间戳（文本）的年份，如 "2016"；不是数字时为 "" */
	public static String convertYear(String ts) {
		return formatSeconds(ts, "yyyy", "");
	}

	/** 秒级时间戳（文本）的月份，如 "3"；不是数字时为 "" */
	public static String convertMonth(String ts) {
		return formatSeconds(ts, "M", "");
	}

	/** 秒级时间戳 → "yyyy-MM-dd HH:mm" */
	public static String getDateByIntHour(long ts) {
		// Seconds are multiplied by 1000 for Date and formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ts * 1000));
	}

	private static String formatSeconds(String ts, String pattern, String fallback) {
		try {
			// Any failure, a null ts included, returns the fallback; convertTime passes ts itself,
			// so a null becomes "".
			long seconds = Long.parseLong(ts.trim());
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
		} catch (Exception e) {
			return fallback == null ? "" : fallback;
		}
	}

	/** 银行卡号的后四位 */
	public static String convertBanklast4(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		// Numbers of four characters or fewer are returned whole.
		return cardNo.length() <= 4 ? cardNo : cardNo.substring(cardNo.length() - 4);
	}

	/**
	 * 文中书名号《…》的位置 {起, 止（含）}；没有时为 {0, -1}（空范围）。
	 */
	public static int[] getBracketPositions(String text) {
		int start = text == null ? -1 : text.indexOf('《');
		// The search for '》' starts at '《', so a closing mark before the opening one is ignored;
		// e.g. "阅读《协议》" gives {2, 5}.
		int end = start < 0 ? -1 : text.indexOf('》', start);
		if (end < 0) {
			return new int[] { 0, -1 };
		}
		return new int[] { start, end };
	}

	/** 要加载的菜单就是当前菜单 */
	public static boolean isSameMenu(int menu, int curMenu) {
		return menu == curMenu;
	}

	/** 本机第一个非回环 IPv4 地址；没有时为 null */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Four address bytes select IPv4; the first match in interface order is
					// returned.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 版本名；取不到时为 "" */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 渠道号：manifest 中 application 的 meta-data "APP_CHANNEL"，没有时为 "official" */
	public static String getQu(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// get returns the raw value, so a numeric channel is turned into its text form.
			if (info.metaData != null && info.metaData.get("APP_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("APP_CHANNEL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "official";
	}
}
