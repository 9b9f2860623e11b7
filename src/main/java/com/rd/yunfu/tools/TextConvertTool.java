/*
 * Static lookups that turn numeric codes into display labels and back, plus helpers that decorate
 * bank names with a limit note. Each code-to-label method returns an empty string for a code it
 * does not list, so those methods never return null.
 */
package com.rd.yunfu.tools;

public class TextConvertTool {

	/**
	 * Only codes 0, 1 and 2 have labels; for example getAwardByInt(5) falls to default and returns
	 * "".
	 */
	public static String getAwardByInt(int award){
		String awardString = "";
			switch (award) {
			case 0:
				awardString = "没有奖励";
				break;
			case 1:
				awardString = "比例奖励";
				break;
			case 2:
				awardString = "分摊奖励";
				break;
			default:
				break;
			}
		return awardString;
	}
	/**
	 * 获取产品类型
	 * @param type
	 * @return
	 */
	public static String getTypeByInt(int type){
		// Codes are not consecutive: only 101 to 104, 110, 112 and 120 are recognized.
		String typeName = "";
		switch (type) {
		case 104:
			typeName = "净值标";
			break;
		case 101:
			typeName = "秒换标";
			break;
		case 102:
			typeName = "信用标";
			break;
		case 103:
			typeName = "抵押标";
			break;
		case 112:
			typeName = "担保标 ";
			break;
		case 120:
			typeName = "定期理财";
			break;
		case 110:
			typeName = "流转标";
			break;
		default:
			break;
		}
		
		return typeName;
		
	}
	
	/**
	 * 付款方式转换
	 * @param type
	 * @return
	 */
	public static String getFukuanStyle(int type){
		String style = "";
		switch (type) {
		case 1:
			style = "按月分期付款";
			break;
		case 2:
			style = "一次性还款";
			break;
		case 3:
			style = "每月还息到期还本";

			break;
		default:
			break;
		}
		return style;
	}

	/**
	 * 获取还息方式
	 * 
	 * @param style
	 * @return
	 */
	public static String getReturnMoneyStyle(int style) {
		String s = "";
		// Codes 1 to 5 are recognized; there is no default branch, so any other value leaves s as
		// the empty string.
		switch (style) {
		case 1:
			s = "按月分期还款";
			break;
		case 2:
			s = "一次性还款";
			break;
		case 3:
			s = "每月还息到期还本";
			break;
		case 4:
			s = "提前付息到期还本";
			break;
		case 5:
			s = "每月提前还息到期还本";
			break;
		}
		return s;
	}
	public static int getReturnStyleInt(String returnStyle){
		// Exact match against five labels gives 0 to 4; anything else returns -1, and a null
		// argument throws NullPointerException at the first equals.
		int style = -1;
		if(returnStyle.equals("按月分期还款"))
		{
				style = 0;
		}else{
			if(returnStyle.equals("按季还本息")){
				style = 1;
			}
			else
			{
				if(returnStyle.equals("按月还息到期还本")){
					style = 2;
				}
				else{
					if(returnStyle.equals("一次性还款"))
					{
						style = 3;
					}
					else{
						if(returnStyle.equals("按日"))
						{
							style = 4;
							}
						}
					}
				}
			}
		    return style;
		}	
public static String getBankCondition(String name){
		// Branches are tested in order and the first match wins, so at most one suffix is
		// appended. Three checks test containment while the rest test the prefix, and an unmatched
		// name comes back unchanged.
		String bank = name;
		// 按银行名称在后面附加限额说明
		if(name.contains("招商")){
			bank += ("(1万/日)");
		}
		else
		{
			if(name.contains("兴业")){
				bank += ("(50万/笔)");
			}
			else
				if(name.startsWith("中国银行")){
					bank += ("(5万/笔)");
				}
				else
					if(name.startsWith("交通银行")){
						bank += ("(5万/笔)");
					}
					else
						if(name.startsWith("中国工商银行")){
							bank += ("(50万/笔)");
						}
						else
							if(name.startsWith("中国农业银行")){
								bank += ("(2万/笔/日)");
							}
							else
								if(name.startsWith("中国建设银行")){
									bank += ("(5万/笔)");
								}
								else
									if(name.startsWith("中信银行")){
										bank += ("(50万/笔)");
									}
									else
										if(name.startsWith("中国光大银行")){
											bank += ("(50万/笔)");
										}
										else
											if(name.startsWith("广东发展银行")){
												bank += ("(50万/笔)");
											}
											else
												if(name.startsWith("中国民生银行")){
													bank += ("(50万/笔)");
												}
												else
													if(name.startsWith("上海浦东发展银行")){
														bank += ("(50万/笔)");
													}
													else
														if(name.contains("中国邮政")){
															bank += ("(50万/笔)");
														}
														else
															if(name.startsWith("平安银行")){
																bank += ("(50万/笔)");
															}
		}
		
		return bank;
		
	}
	
	public static boolean isNeedBankChilder(String name){
		// True only for three name prefixes; like getBankCondition, it throws on a null name.
		return name.startsWith("中国银行") || name.startsWith("中国建设银行") || name.startsWith("中国光大银行");
	}
}
