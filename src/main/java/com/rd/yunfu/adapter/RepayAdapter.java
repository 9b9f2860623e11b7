/*
 * Backs a list view of repayment entries. setRepayList replaces the whole list and addRepays
 * appends to it, and both notify the view. getView binds each entry into a recycled item_repay row
 * showing the time converted by AppTool.getDateByIntHour, the repayment type, and the repayment
 * amount as plain text via String.valueOf.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.RepaymentDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;
import java.util.List;

public class RepayAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before any data arrives. setRepayList clears and refills
	 * this same list object rather than swapping in a new one.
	 */
	private List<RepaymentDAO> list = new ArrayList<RepaymentDAO>();

	public RepayAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Clearing first means the view shows exactly the given entries afterwards, and an empty
	 * argument leaves the list empty.
	 */
	public void setRepayList(List<RepaymentDAO> infos) {
		list.clear();
		list.addAll(infos);
		notifyDataSetChanged();
	}

	public void addRepays(List<RepaymentDAO> infos) {
		if (list == null)
			list = new ArrayList<RepaymentDAO>();
		list.addAll(infos);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The layout is inflated and its three text views are looked up only when no row is
		// offered for reuse. Reused rows take the cached holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_repay, null);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.repay_time);
			viewHolder.typeView = (TextView) convertView
					.findViewById(R.id.repay_type);
			viewHolder.moneyView = (TextView) convertView
					.findViewById(R.id.repay_money);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String time = AppTool.getDateByIntHour(list.get(position)
				.getRepayment_time());
		viewHolder.timeView.setText(time);
		viewHolder.typeView.setText(String.valueOf(list.get(position)
				.getRepaymeny_type()));
		viewHolder.moneyView.setText(String.valueOf(list.get(position)
				.getRepayment_account()));

		return convertView;
	}

	public final class ViewHolder {
		TextView timeView;
		TextView typeView;
		TextView moneyView;
	}
}
