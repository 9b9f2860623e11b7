/*
 * Two-draw setup of an unlock pattern on a 3x3 grid. The first draw of four or more cells is kept
 * in choosePattern and lit on nine thumbnail images; the second is compared with it. A match is
 * saved as text under "lock_key" in the "lock" preferences, the key LockActivity reads, and the
 * "isback" extra then decides where the screen goes. updateView acts on whatever step the listener
 * or reset button has set, so step must be assigned before each call.
 */
package com.rd.yunfu.gustruelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.gustruelock.LockPatternView.Cell;
import com.rd.yunfu.gustruelock.LockPatternView.DisplayMode;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends Activity implements
		LockPatternView.OnPatternListener, OnClickListener {

	private static final String TAG = "LockSetupActivity";
	/**
	 * Steps: 1 waits for the first draw, 2 waits for confirmation, 4 decides on the confirmation,
	 * and 3 only clears and re-enables the grid.
	 */
	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;
	private static final int STEP_4 = 4;
	private LockPatternView lockPatternView;
	private TextView hzssmmTextView;
	private Button resetTextView;
	private int step;
	private List<LockPatternView.Cell> choosePattern;
	/**
	 * Set by onPatternDetected just before STEP_4 so updateView knows whether the two draws
	 * agreed.
	 */
	private boolean confirm = false;
	private Toast toast;
	private ImageView image1, image2, image3, image4, image5, image6, image7,
			image8, image9;
	private String isback;
	private TextView backTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lock_setup);
		Bundle bundle = getIntent().getExtras();
		isback = bundle.getString("isback");

		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);

		image1 = (ImageView) findViewById(R.id.imageView1);
		image2 = (ImageView) findViewById(R.id.imageView2);
		image3 = (ImageView) findViewById(R.id.imageView3);
		image4 = (ImageView) findViewById(R.id.imageView4);
		image5 = (ImageView) findViewById(R.id.imageView5);
		image6 = (ImageView) findViewById(R.id.imageView6);
		image7 = (ImageView) findViewById(R.id.imageView7);
		image8 = (ImageView) findViewById(R.id.imageView8);
		image9 = (ImageView) findViewById(R.id.imageView9);

		hzssmmTextView = (TextView) findViewById(R.id.hzssmmTextView);
		resetTextView = (Button) findViewById(R.id.resetTextView);

		step = STEP_1;
		updateView();
	}

	private void updateView() {
		switch (step) {
		case STEP_1:
			hzssmmTextView.setText("手势密码将在你开启程序时启动");
			resetTextView.setVisibility(View.INVISIBLE);
			// Clearing choosePattern makes the next valid draw count as a first draw again. The
			// thumbnails are reset so none of the old pattern stays lit.
			choosePattern = null;
			confirm = false;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			image1.setBackgroundResource(R.drawable.circle_ss01);
			image2.setBackgroundResource(R.drawable.circle_ss01);
			image3.setBackgroundResource(R.drawable.circle_ss01);
			image4.setBackgroundResource(R.drawable.circle_ss01);
			image5.setBackgroundResource(R.drawable.circle_ss01);
			image6.setBackgroundResource(R.drawable.circle_ss01);
			image7.setBackgroundResource(R.drawable.circle_ss01);
			image8.setBackgroundResource(R.drawable.circle_ss01);
			image9.setBackgroundResource(R.drawable.circle_ss01);
			break;
		case STEP_2:
			// Each cell maps to image number row*3 + column + 1; for example, row 1, column 2
			// lights image6. Thumbnails are only turned on here, never off, so STEP_1 has to reset
			// them.
			for (int i = 0; i < choosePattern.size(); i++) {
				if (choosePattern.get(i).getRow() == 0) {
					if (choosePattern.get(i).getColumn() == 0) {
						image1.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 1) {
						image2.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 2) {
						image3.setBackgroundResource(R.drawable.circle_ss02);
					}
				} else if (choosePattern.get(i).getRow() == 1) {
					if (choosePattern.get(i).getColumn() == 0) {
						image4.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 1) {
						image5.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 2) {
						image6.setBackgroundResource(R.drawable.circle_ss02);
					}
				} else if (choosePattern.get(i).getRow() == 2) {
					if (choosePattern.get(i).getColumn() == 0) {
						image7.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 1) {
						image8.setBackgroundResource(R.drawable.circle_ss02);
					} else if (choosePattern.get(i).getColumn() == 2) {
						image9.setBackgroundResource(R.drawable.circle_ss02);
					}
				}
			}
			hzssmmTextView.setText("确认手势密码");
			resetTextView.setVisibility(View.VISIBLE);
			resetTextView.setText("<<重新设置手势密码");
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_3:
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_4:
			// On a match the pattern text is committed before leaving. Modes "2" and "3" also set
			// AppTool.isopen to "yes", mode "1" just closes, and any other value opens MainAct.
			if (confirm) {
				SharedPreferences sp = getSharedPreferences("lock",
						Context.MODE_PRIVATE);
				sp.edit()
						.putString("lock_key",
								LockPatternView.patternToString(choosePattern))
						.commit();
				toastShow("设置成功");
				if (isback.equals("1")) {
					finish();
				} else if (isback.equals("2")) {
					AppTool.isopen = "yes";
					finish();
				} else if (isback.equals("3")) {
					AppTool.isopen = "yes";
					finish();
				} else {
					finish();
					startActivity(new Intent(LockSetupActivity.this,
							MainAct.class));
				}
				// Runs after finish, which only schedules the close, so the grid stops taking
				// input while the screen goes away.
				lockPatternView.disableInput();
			} else {
				// On a mismatch, step returns to STEP_2 without calling updateView, so
				// choosePattern and the thumbnails stay and the next draw is compared with the
				// same first pattern.
				hzssmmTextView.setText("密码不一致，请重新绘制！");
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
				step = STEP_2;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetTextView:
			// The reset button closes the screen except while confirming, where it goes back to
			// STEP_1 so a new first pattern can be drawn.
			if (step == STEP_3 || step == STEP_1 || step == STEP_4) {
				finish();
			} else if (step == STEP_2) {
				step = STEP_1;
				updateView();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// Draws under four cells are refused in every step and leave step unchanged.
		if (pattern.size() < 4) {
			hzssmmTextView.setText(R.string.lockpattern_recording_incorrect_too_short);
			lockPatternView.clearPattern();
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
		} else {
			if (choosePattern == null) {
				// A copy is stored, so the saved first draw does not depend on the list object the
				// view hands in.
				choosePattern = new ArrayList<Cell>(pattern);
				step = STEP_2;
				updateView();
			} else {
				if (choosePattern.equals(pattern)) {
					confirm = true;
				} else {
					confirm = false;
				}
				step = STEP_4;
				updateView();
			}
		}
	}

	// 提示
	private void toastShow(String value) {
		// Only one Toast is created, and its custom view is reused; later calls just change the
		// text and show it again.
		if (toast == null) {
			toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_SHORT);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.toast, null);
			TextView textView = (TextView) view.findViewById(R.id.toast_txt);
			textView.setText(value);
			toast.setView(view);
			toast.show();
		} else {
			TextView textView = (TextView) toast.getView().findViewById(
					R.id.toast_txt);
			textView.setText(value);
			toast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wasConsumed;
		// Back always leaves, restoring AppTool.isopen from the "islock" value in "sp_user" so a
		// cancelled setup does not change whether the lock counts as on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String isopen = getSharedPreferences("sp_user",
					Context.MODE_PRIVATE).getString("islock", "");

			if (isopen.equals("yes")) {
				AppTool.isopen = "yes";
			} else {
				AppTool.isopen = "no";
			}
			finish();
			wasConsumed = true;
		} else {
			wasConsumed = super.onKeyDown(keyCode, event);
		}
		return wasConsumed;
	}

}
