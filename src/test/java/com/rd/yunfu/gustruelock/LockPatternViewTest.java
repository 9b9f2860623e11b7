package com.rd.yunfu.gustruelock;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.gustruelock.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gesture lock stores a drawn pattern as a string and compares the one read back with the next drawing. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

	@Test
	public void drawnPatternRoundTripsThroughItsStringAndComparesEqual() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
		int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		view.measure(size, size);
		view.layout(0, 0, 300, 300);
		final List<List<Cell>> detected = new ArrayList<List<Cell>>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<Cell> pattern) {
			}

			public void onPatternDetected(List<Cell> pattern) {
				detected.add(pattern);
			}
		});

		// cells numbered row * 3 + column: the stroke from (0,0) to (0,2) passes over (0,1)
		TestApp.draw(view, 0, 2, 4, 6);

		List<Cell> pattern = detected.get(0);
		assertEquals(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 1), Cell.of(2, 0)), pattern);
		assertEquals(pattern, LockPatternView.stringToPattern(LockPatternView.patternToString(pattern)));
	}
}
