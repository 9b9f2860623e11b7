/*
 * Plain Robolectric tests of the options picker. Each test fills the picker's columns, sets the
 * selected positions, attaches a listener that copies the three positions it receives into chosen,
 * and then clicks the submit button.
 */
package com.rd.yunfu.pickerview;

import static org.junit.Assert.assertArrayEquals;

import com.rd.yunfu.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picker hands the chosen positions to its listener when 确定 is pressed. */
@RunWith(RobolectricTestRunner.class)
public class OptionsPopupWindowTest {

	/**
	 * Starting at -1 makes a listener that was never called fail the assertions.
	 */
	private final int[] chosen = new int[] { -1, -1, -1 };

	private void submit(OptionsPopupWindow pw) {
		// The listener must be attached before the click, since the click is what calls it.
		pw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			public void onOptionsSelect(int options1, int option2, int options3) {
				chosen[0] = options1;
				chosen[1] = option2;
				chosen[2] = options3;
			}
		});
		pw.getContentView().findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void bankAreaHandsProvinceAndACityOfThatProvince() {
		OptionsPopupWindow pw = new OptionsPopupWindow(RuntimeEnvironment.getApplication());
		List<List<String>> citys = Arrays.asList(Arrays.asList("北京"), Arrays.asList("广州", "深圳", "珠海"));
		pw.setPicker(Arrays.asList("北京", "广东"), citys, true);
		// The city wheel must follow the province, or 珠海 (index 2) is out of 北京's one-city list.
		pw.setSelectOptions(1, 2);
		submit(pw);
		// The province and city positions come through, and the third position is 0 because no
		// third column was given.
		assertArrayEquals(new int[] { 1, 2, 0 }, chosen);
	}

	@Test
	public void borrowerTypeHandsTheOneColumnChoice() {
		OptionsPopupWindow pw = new OptionsPopupWindow(RuntimeEnvironment.getApplication());
		pw.setPicker(new ArrayList<String>(Arrays.asList("个人", "企业", "个体户")));
		pw.setSelectOptions(2);
		submit(pw);
		// With one column, both unused positions come through as 0.
		assertArrayEquals(new int[] { 2, 0, 0 }, chosen);
	}
}
