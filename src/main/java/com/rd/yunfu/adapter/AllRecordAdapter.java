package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.RecordDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * List adapter for records that shows a year-month header on a row when its month differs from the
 * row above.
 */
public class AllRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RecordDAO> list;

	public AllRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores a shallow copy, so later adds or removes on the caller's list don't show here; a null
	 * list is ignored and the old data stays.
	 */
	public void setData(ArrayList<RecordDAO> relist) {
		if (relist != null) {
			this.list = (ArrayList<RecordDAO>) relist.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends without notifying, so call notifyDataSetChanged afterwards; needs setData first,
	 * since the list starts null.
	 */
	public void AddData(ArrayList<RecordDAO> list) {
		this.list.addAll(list);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_allrecord, null);
			holder.list_title = (TextView) convertView
					.findViewById(R.id.list_title);
			holder.tx_money = (TextView) convertView
					.findViewById(R.id.tx_money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tx_lastmoney = (TextView) convertView
					.findViewById(R.id.tx_lastmoney);
			holder.rel_toptime = (RelativeLayout) convertView
					.findViewById(R.id.rel_toptime);
			holder.tx_toptime = (TextView) convertView
					.findViewById(R.id.tx_toptime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String findate = monthLabel(position);
		// The header shows on the first row and on each row whose month differs from the row
		// above, so it depends on the position, not on the order rows are drawn. Otherwise it is
		// hidden, because a recycled view may still show its old header.
		if (position == 0 || !monthLabel(position - 1).equals(findate)) {
			holder.rel_toptime.setVisibility(View.VISIBLE);
			holder.tx_toptime.setText(findate);
		} else {
			holder.rel_toptime.setVisibility(View.GONE);
		}
		holder.list_title.setText(list.get(position).getTitle());
		holder.tx_money.setText(AppTool.convertMoney(list.get(position)
				.getAccount()));
		holder.time.setText(AppTool.convertTime(list.get(position)
				.getAddtime()));
		holder.tx_lastmoney.setText("余额："
				+ AppTool.convertMoney(list.get(position).getStatus()));

		return convertView;
	}

	/** The header label of the row's month: year, then 年, then month, then 月. */
	private String monthLabel(int position) {
		String time = list.get(position).getAddtime();
		return AppTool.convertYear(time) + "年" + AppTool.convertMonth(time) + "月";
	}

	public final class ViewHolder {
		public TextView list_title;
		public TextView tx_money;
		public TextView tx_lastmoney;
		public TextView time;
		public TextView state;
		public RelativeLayout rel_toptime;
		public TextView tx_toptime;
	}

}
