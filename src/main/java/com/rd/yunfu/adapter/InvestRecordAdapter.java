/*
 * Binds InvestReordDAO items to rows of item_invest_record, showing the add time, the user name
 * and the formatted money. setFirmlyList replaces the data and notifies the list. addFirmlys
 * replaces the data and addFirmly appends an item without notifying, so the caller must call
 * notifyDataSetChanged afterwards. The list starts empty, so the adapter reports zero rows until
 * data is set.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvestReordDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;
import java.util.List;

public class InvestRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<InvestReordDAO> list = new ArrayList<InvestReordDAO>();

	public InvestRecordAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 刷新数据
	 * 
	 * @param infos
	 *            标数据
	 */
	public void setFirmlyList(List<InvestReordDAO> infos) {
		// A full replacement; infos must not be null, because ArrayList.addAll throws on null.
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
	public void addFirmlys(List<InvestReordDAO> infos) {
		if (list == null) {
			list = new ArrayList<InvestReordDAO>();
		}
		// Clears before adding, so this replaces the contents, and it does not notify.
		list.clear();
		list.addAll(infos);
	}

	/**
	 * 添加数据
	 * 
	 * @param info
	 *            标数据
	 */
	public void addFirmly(InvestReordDAO info) {
		if (list == null) {
			list = new ArrayList<InvestReordDAO>();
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
		// The id is the row position, so ids change whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Finds the three text views once per inflated row and keeps them in the tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_invest_record, null);

			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.invest_time);
			viewHolder.userView = (TextView) convertView
					.findViewById(R.id.invest_name);
			viewHolder.moneyView = (TextView) convertView
					.findViewById(R.id.invest_money);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The add time is shown as String.valueOf of the raw value, not formatted.
		viewHolder.timeView.setText(String.valueOf(list.get(position)
				.getAddtime()));
		viewHolder.userView.setText(list.get(position).getUsername());

		// The money is turned into a string before AppTool.convertMoney formats it.
		String money = AppTool.convertMoney(String.valueOf(list.get(position)
				.getMoney()));
		viewHolder.moneyView.setText(money);
		return convertView;
	}

	public final class ViewHolder {
		TextView timeView, userView, moneyView;
	}
}
