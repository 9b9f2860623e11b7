/*
 * Binds FinanceDAO items to rows of item_invest. The style passed to the constructor decides the
 * label strings, which amount is shown, the left margins, and whether the progress wheel appears.
 * setFirmlyList replaces the data and notifies the list. addFirmlys replaces the data and
 * addFirmly appends an item, but neither notifies, so the caller must call notifyDataSetChanged
 * afterwards. Outside the TRUST style, every item is read as a FirmlyDAO to pick one of four wheel
 * states.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.FinanceDAO;
import com.rd.yunfu.data.FirmlyDAO;
import com.rd.yunfu.fragment.FinanceFrag.Style;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for product rows. The TRUST style swaps in the start-amount and borrow-limit labels, shifts two
 * labels and hides the progress wheel.
 */
public class InvestAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, finding dimensions and finding colors.
	 */
	private Context mContext;
	private Resources mResouce;
	/**
	 * Created empty, so getCount is 0 before any data is set.
	 */
	private List<FinanceDAO> list = new ArrayList<FinanceDAO>();

	/** 列表样式 **/
	private int mStyle = 0;

	/**
	 * The style is compared with Style.TRUST and Style.FIRMLY_INCOME in getView. It is fixed for
	 * the adapter's lifetime, so every recycled row shares the same style.
	 */
	public InvestAdapter(Context context, int style) {
		mContext = context;
		mResouce = context.getResources();
		mStyle = style;
	}

	/**
	 * 刷新数据
	 * 
	 * @param infos
	 *            标数据
	 */
	public void setFirmlyList(List<FinanceDAO> infos) {
		// Clears the list before adding, so this is a full replacement. infos must not be null,
		// because ArrayList.addAll throws on null.
		list.clear();
		list.addAll(infos);
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param infos
	 *            标数据
	 */
	public void addFirmlys(List<FinanceDAO> infos) {
		if (list == null) {
			list = new ArrayList<FinanceDAO>();
		}
		// Clears the list first, so despite its name this replaces the contents. It does not
		// notify, so the list keeps showing the old rows until a later notify.
		list.clear();
		list.addAll(infos);
	}

	/**
	 * 添加数据
	 * 
	 * @param info
	 *            标数据
	 */
	public void addFirmly(FinanceDAO info) {
		if (list == null) {
			list = new ArrayList<FinanceDAO>();
		}
		// Appends one item without notifying the list.
		list.add(info);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item itself rather than its position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Finds the views once per inflated row and caches them in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_invest, null);

			viewHolder.tagThreeView = (TextView) convertView
					.findViewById(R.id.tag_3);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.aprView = (TextView) convertView
					.findViewById(R.id.item_apr);
			viewHolder.accountView = (TextView) convertView
					.findViewById(R.id.item_money);

			viewHolder.limitView = (TextView) convertView
					.findViewById(R.id.item_limit);

			viewHolder.scaleView = (ProgressWheel) convertView
					.findViewById(R.id.item_scales);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FinanceDAO dao = list.get(position);
		// In the TRUST style, the amount and limit labels get the xt_margin_left dimension as
		// their left margin. No other style sets this margin.
		if (mStyle == Style.TRUST) {
			RelativeLayout.LayoutParams accountParams = (RelativeLayout.LayoutParams) viewHolder.accountView
					.getLayoutParams();
			accountParams.leftMargin = (int) mContext.getResources().getDimension(
					R.dimen.xt_margin_left);
			viewHolder.accountView.setLayoutParams(accountParams);

			RelativeLayout.LayoutParams limitParams = (RelativeLayout.LayoutParams) viewHolder.limitView
					.getLayoutParams();
			limitParams.leftMargin = (int) mContext.getResources().getDimension(
					R.dimen.xt_margin_left);
			viewHolder.limitView.setLayoutParams(limitParams);
		}
		viewHolder.nameView.setText(dao.getName());
		viewHolder.aprView.setText(dao.getApr() + "%");

		// Labels for the non-TRUST styles. The TRUST style swaps in its own two labels just below.
		int prefixAccountId = R.string.amount_money;
		int prefixLimitId = R.string.limit_time;
		if (mStyle == Style.TRUST) {
			prefixAccountId = R.string.start_money;
			prefixLimitId = R.string.borr_limit;
		}
		// The TRUST style shows the lowest investable amount, the other styles the total account.
		String amount = AppTool.convertMoney1(String
				.valueOf(mStyle == Style.TRUST ? dao
						.getLowest_account() : dao.getAccount()));

		// The account label resource is used as a String.format pattern, filled with the converted
		// amount.
		viewHolder.accountView.setText(String.format(
				mResouce.getString(prefixAccountId), amount));
		// The limit label is the prefix string joined directly to the item's time limit.
		viewHolder.limitView.setText(mResouce.getString(prefixLimitId)
				+ dao.getTime_limit());

		if (mStyle == Style.TRUST) {
			// Visibility is set in both branches because a recycled row may carry either setting.
			viewHolder.scaleView.setVisibility(View.GONE);
		} else {
			viewHolder.scaleView.setVisibility(View.VISIBLE);
			// Outside the TRUST style every item must be a FirmlyDAO, or this cast throws
			// ClassCastException.
			FirmlyDAO firmlyDAO = (FirmlyDAO) dao;
			// Order matters: sold out wins over expired, expired (FIRMLY_INCOME style only) over pending, and
			// pending over live. The compare with 100.0 is exact, so 99.99 falls through.
			if (firmlyDAO.getScales() == 100.0) {
				// A sold-out item shows only text on the wheel, with no progress value.
				viewHolder.scaleView.setProgress("售完");
				viewHolder.scaleView.setRimColor(mContext.getResources()
						.getColor(R.color.rim_color1)); 
				viewHolder.scaleView.setBarColor(mContext.getResources()
						.getColor(R.color.barcolor1));
				viewHolder.scaleView.setTextColor(mContext.getResources()
						.getColor(R.color.barcolor1_text));
			} else if (firmlyDAO.getRaise_end_time() <= 0L
					&& mStyle == Style.FIRMLY_INCOME) {
				viewHolder.scaleView.setProgress("过期");
				viewHolder.scaleView.setRimColor(mContext.getResources()
						.getColor(R.color.rim_color1));
				viewHolder.scaleView.setBarColor(mContext.getResources()
						.getColor(R.color.barcolor1));
				viewHolder.scaleView.setTextColor(mContext.getResources()
						.getColor(R.color.barcolor1_text));
			} else if (firmlyDAO.getCount_down_time() > 0L) {
				// A pending item shows 0 progress, using the same muted colors as sold out and
				// expired.
				viewHolder.scaleView.setProgress(0.0, "待售");
				viewHolder.scaleView.setRimColor(mContext.getResources()
						.getColor(R.color.rim_color1));
				viewHolder.scaleView.setBarColor(mContext.getResources()
						.getColor(R.color.barcolor1));
				viewHolder.scaleView.setTextColor(mContext.getResources()
						.getColor(R.color.barcolor1_text));
			} else {
				// Maps the percentage onto 0 to 360. For example, 50 gives 180, and 100 would give
				// 360.
				viewHolder.scaleView.setProgress(firmlyDAO.getScales() * 3.6,
						"抢购");
				// Only the live state uses rim_color, barcolor and barcolor_text. The other three
				// states share the colors ending in 1.
				viewHolder.scaleView.setRimColor(mContext.getResources()
						.getColor(R.color.rim_color));
				viewHolder.scaleView.setBarColor(mContext.getResources()
						.getColor(R.color.barcolor));
				viewHolder.scaleView.setTextColor(mContext.getResources()
						.getColor(R.color.barcolor_text));
			}
		}

		return convertView;
	}

	/**
	 * Holds the views found when a row is inflated, so they can be reused when the row is
	 * recycled.
	 */
	public final class ViewHolder {
		TextView tagThreeView, nameView, aprView, accountView, limitView;
		ImageView tagTwoView, tagOneView;
		ProgressWheel scaleView;
	}
}
