/*
 * Builds a two-part bar, a top strip and a bottom strip, created together and attached either into
 * placeholder containers or directly into a RelativeLayout. The instance keeps both strips and
 * fans calls out to them: the listener and menu loading go to both, title and login state only to
 * the top, and button text and the countdown only to the bottom. It also tracks a shown/hidden
 * state and owns four prebuilt slide animations that show() uses to move the bottom strip in or
 * out.
 */
package com.rd.yunfu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rd.yunfu.app.R;

public class ActionBar {
	/**
	 * Length of each of the four slide animations.
	 */
	private static final int ANIM_DURATION = 150; // 动画时间 ms
	/**
	 * Starts as SHOW because both strips are added visible; show() is the only method that changes
	 * it.
	 */
	private ActionBarState mState = ActionBarState.SHOW;
	private ActionBarTop mTopLayout;
	private ActionBarBottom mBottomLayout;
	private Context context;
	private Animation bottomIn;
	private Animation bottomOut;
	private Animation topIn;
	private Animation topOut;
	@SuppressLint("InlinedApi")
	public ActionBar(Context context, ViewGroup rootView, int index) {
		this.context = context;
		int barHeight = (int) context.getResources().getDimension(
				R.dimen.action_bar_height);
		ViewGroup top = (ViewGroup) rootView.findViewById(R.id.top_bar_area);
		ViewGroup bottom = (ViewGroup) rootView
				.findViewById(R.id.bottom_bar_area);
		mTopLayout = new ActionBarTop(context);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, barHeight);

		if (null != top) {
			top.addView(mTopLayout, topParams);
		}
		mTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 添加一个空的监听器，防止点击ActionBar上的MenuItem穿透到下方的view上
			}
		});

		mBottomLayout = new ActionBarBottom(context);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (null != bottom) {
			bottom.addView(mBottomLayout, bottomParams);
		}
		mBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 添加一个空的监听器，防止点击ActionBar上的MenuItem穿透到下方的view上
			}
		});
		initLayoutAnimation();
	}
	
	/**
	 * Adds both strips directly to rootView, pinned to its top and bottom edges by layout rules;
	 * there is no lookup or null check because rootView itself is the parent.
	 */
	public ActionBar(Context context, RelativeLayout rootView) {
		this.context = context;
		int barHeight = (int) context.getResources().getDimension(
				R.dimen.action_bar_height);
		mTopLayout = new ActionBarTop(context);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootView.addView(mTopLayout, topParams);
		mTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 添加一个空的监听器，防止点击ActionBar上的MenuItem穿透到下方的view上
			}
		});
		
		mBottomLayout = new ActionBarBottom(context);
		RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.addView(mBottomLayout, bottomParam);
		mBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 添加一个空的监听器，防止点击ActionBar上的MenuItem穿透到下方的view上
			}
		});
		initLayoutAnimation();
	}
	
	/**
	 * Translation values are fractions of each strip's own height, and only the Y axis moves.
	 * topIn starts at -1, one full height above its place, and ends at 0, so a 50 px bar slides
	 * down 50 px in 150 ms; the bottom pair uses +1, sliding from or to one height below. Each end
	 * listener sets the final visibility, so an out animation leaves its strip GONE once it
	 * finishes.
	 */
	private void initLayoutAnimation() {
		topIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		topIn.setDuration(ANIM_DURATION);
		topIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mTopLayout.setVisibility(View.VISIBLE);
			}
		});

		topOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1);
		topOut.setDuration(ANIM_DURATION);
		topOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mTopLayout.setVisibility(View.GONE);
			}
		});

		bottomIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		bottomIn.setDuration(ANIM_DURATION);
		bottomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		});

		bottomOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 1);
		bottomOut.setDuration(ANIM_DURATION);
		bottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mBottomLayout.setVisibility(View.GONE);
			}
		});
	}

	private enum ActionBarState {
		SHOW, HIDE
	}
	
	public boolean isShow(){
		return mState == ActionBarState.SHOW;
	}

	/**
	 * On the animated path only the bottom bar moves and mState is updated, while the top bar is
	 * left untouched. On the direct path both bars change visibility at once and mState follows.
	 */
	public void show(boolean show, boolean anim) {
		// The isShow() checks make repeated animated calls do nothing: mState flips before the
		// animation starts, so a second hide during the slide is ignored.
		if (anim) {
			if (show) {
				if (!isShow()) {
					 mState = ActionBarState.SHOW;
					 // The strip is made VISIBLE before bottomIn starts because a GONE view draws
					 // nothing; on the way out, bottomOut's end listener hides it instead.
					 mBottomLayout.setVisibility(View.VISIBLE);
					 mBottomLayout.startAnimation(bottomIn);

				}
			} else {
				if (isShow()) {
					mState = ActionBarState.HIDE;
					mBottomLayout.startAnimation(bottomOut);
				}
			}
		} else {
			// Without animation the change is immediate, and unlike the animated path it is
			// applied even when the state already matches.
			mState = show ? ActionBarState.SHOW : ActionBarState.HIDE;
			mTopLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			mBottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Menu ids passed to loadOptionsMenu. Of these, ActionBarBottom builds content only for
	 * INCOME_DETAIL, XT_DETAIL and XIAO_WEI_DAI, and it clears itself for any other positive id.
	 */
	public static final class Menu {
		public static final int HOME_PAGE = 101;
		public static final int FOUND = 201;
		public static final int FINANCE = 202;
		public static final int WORTH = 203;
		public static final int NET_FINANCE = 301;
		public static final int REGISTER = 302;
		public static final int INCOME_DETAIL = 303;
		public static final int LOGIN = 304;
		public static final int MYASSETS = 305;
		public static final int RECHANGE = 306;
		public static final int RECHANGESUCCESS = 307; // 账户充值成功
		public static final int WITHDRAW = 308;
		public static final int ABOUT = 309;
		public static final int CALLSERVICE = 310;
		public static final int NOTICE = 311;
		public static final int NOTICECONTENT = 312;
		public static final int HELP = 313; // 帮助
		public static final int BOOKRECORD = 314; // 预约记录
		public static final int WORTHLIST = 315;
		public static final int RECORD = 316;
		public static final int ACCOUNT_SARE = 317; 
		public static final int INVEST_RECORD = 350;
		public static final int TRUST = 351;
		public static final int INVEST = 352;
		public static final int XT_DETAIL =353;
		public static final int XIAO_WEI_DAI = 354;
		public static final int FIRMLY_INCOME = 501;
	}

	/**
	 * The same listener goes to both strips, so it receives item ids from the top and bottom
	 * alike.
	 */
	public void setMenuItemClickListener(MenuItemClickListener l) {
		mTopLayout.setMenuItemClickListener(l);
		mBottomLayout.setMenuItemClickListener(l);
	}

	public void loadOptionsMenu(int menuId) {
		mTopLayout.loadOptionsMenu(menuId);
		mBottomLayout.loadOptionsMenu(menuId);
	}

	public void setTitle(String title) {
		mTopLayout.setTitle(title);
	}

	public void setTitle(int resId) {
		setTitle(context.getString(resId));
	}

	/**
	 * Reads the laid-out height of the top strip, which is 0 before the first layout pass.
	 */
	public int getTopBarHeight() {
		return mTopLayout.getHeight();
	}

	public void setIsLogin(boolean isLogin) {
		mTopLayout.setIsLogin(isLogin);
	}
	
	public void setTitleDrawable(int rID){
		mTopLayout.setTitleDrawable(rID);
	}
	
	public void setBottomEnable(boolean enable, String inString){
		mBottomLayout.setBottomTitledEnable(enable, inString);
	}
	
	/**
	 * Delegates to the bottom strip's countdown, which exists only after the INCOME_DETAIL menu
	 * has been loaded there.
	 */
	public void setBottomEnable(boolean enable, long seconds){
		mBottomLayout.setBottomTitledEnable(enable, seconds);
	}
	
	public void setStopCountTime(){
		mBottomLayout.stopCountTime();
	}
}
