/*
 * Plain JUnit tests, with no Android runtime, of AppTool's static checks and money arithmetic.
 * Each test gives inputs with known answers, including the edge cases of null, blank and malformed
 * text. The calculate cases carry their derivations inline, so changes to rounding or repayment
 * styles can be checked against them.
 */
package com.rd.yunfu.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules and money arithmetic the login, password and buying jobs rest on. */
public class AppToolTest {

	@Test
	public void phoneAndEmptyChecks() {
		assertTrue(AppTool.chekPhone("13812345678"));
		// Eleven digits are needed, and a second digit of 2 is refused even at full length.
		assertFalse(AppTool.chekPhone("12812345678"));
		assertFalse(AppTool.chekPhone("1381234567"));
		assertFalse(AppTool.chekPhone("1381234567a"));
		assertFalse(AppTool.chekPhone(null));
		assertTrue(AppTool.checkStringNoNull("a"));
		// A blank string counts as empty, like null.
		assertFalse(AppTool.checkStringNoNull(" "));
		assertFalse(AppTool.checkStringNoNull(null));
	}

	@Test
	public void loginPasswordNeedsTwoKindsOfSixToTwentyLettersOrDigits() {
		assertTrue(AppTool.checkpassword("abc123"));
		assertTrue(AppTool.checkpassword("ABCdef"));
		// Digits only or letters only are each a single kind and are refused.
		assertFalse(AppTool.checkpassword("123456"));
		assertFalse(AppTool.checkpassword("abcdef"));
		// Five characters is below the minimum of six and twenty-one is above the maximum of
		// twenty; an underscore is not a letter or digit.
		assertFalse(AppTool.checkpassword("abc12"));
		assertFalse(AppTool.checkpassword("abc123abc123abc123abc"));
		assertFalse(AppTool.checkpassword("abc_123"));
	}

	@Test
	public void payPasswordIsRejectedUnlessAllDigitsDiffer() {
		// 123456 is refused; a repeated digit or a letter makes the check pass.
		assertFalse(AppTool.checkPasswordIsDiff("123456"));
		assertTrue(AppTool.checkPasswordIsDiff("112345"));
		assertTrue(AppTool.checkPasswordIsDiff("12345a"));
	}

	@Test
	public void moneyFormats() {
		assertEquals("1234.50", AppTool.convertMoney("1234.5"));
		assertEquals("12000000.00", AppTool.convertMoney("1.2E7"));
		// 0.005 rounds up to 0.01 at two places.
		assertEquals("0.01", AppTool.convertMoney("0.005"));
		// null, empty and non-numeric text all format as 0.00 instead of throwing.
		assertEquals("0.00", AppTool.convertMoney(null));
		assertEquals("0.00", AppTool.convertMoney(""));
		assertEquals("0.00", AppTool.convertMoney("abc"));
		// convertMoney1 groups thousands with commas and drops the decimals.
		assertEquals("100,000", AppTool.convertMoney1("100000.0"));
		// 50000 is expressed in units of 万, while 1500 stays in yuan.
		assertEquals("5万元", AppTool.converMoneyAndUnit(50000, "元"));
		assertEquals("1500元", AppTool.converMoneyAndUnit(1500, "元"));
	}

	@Test
	public void expectedIncomeForEachRepaymentStyle() {
		// 10000 at 12% a year. Equal monthly installments over 2 months: payment
		// 10000*0.01*1.01^2/(1.01^2-1) = 5075.1244, interest 2*5075.1244-10000.
		assertEquals(150.2488, AppTool.calculate("12.0", "2", "10000", 0, false, 0, false), 1e-4);
		// Rounded per installment: 100.00 + 50.25.
		assertEquals(150.25, AppTool.calculate("12.0", "2", "10000", 0, false, 0, true), 1e-9);
		// Quarterly installments over 6 months: 2 quarters at 3%, payment 5226.1084.
		assertEquals(452.2167, AppTool.calculate("12.0", "6", "10000", 1, false, 0, false), 1e-4);
		// Monthly interest, principal at the end; one payment at the end: 10000*0.01*6.
		assertEquals(600, AppTool.calculate("12.0", "6", "10000", 2, false, 0, false), 1e-9);
		// Style 3 gives the same 600 as style 2 for this term.
		assertEquals(600, AppTool.calculate("12.0", "6", "10000", 3, false, 0, false), 1e-9);
		// Daily: 10000*0.12*30/360, also for any style with a term in days.
		assertEquals(100, AppTool.calculate("12.0", "30", "10000", 4, true, 0, false), 1e-9);
		assertEquals(100, AppTool.calculate("12.0", "30", "10000", 0, true, 0, false), 1e-9);
	}

	@Test(expected = NumberFormatException.class)
	public void termWithoutDigitsThrowsTheExceptionCallersCatch() {
		// An empty term cannot be parsed as a number, so calculate throws.
		AppTool.calculate("12.0", "", "10000", 2, false, 0, false);
	}
}
