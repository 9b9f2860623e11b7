/*
 * Shows reservation records, one per row. setData takes a snapshot of the caller's list and
 * triggers a redraw, and getView binds one record per row, formatting the amount and time through
 * AppTool. Rows are recycled, so every text field is set on each call.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.BookrecordDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * 现金贷预约记录，行布局 item_bookrecord_little
 */
public class BookRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BookrecordDAO> list = new ArrayList<BookrecordDAO>();

	public BookRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<BookrecordDAO> relist) {
		if (relist != null) {
			// The shallow clone means later adds or removals on the caller's list do not change
			// the rows until setData is called again; a null list is ignored and the old rows
			// stay.
			list = (ArrayList<BookrecordDAO>) relist.clone();
			notifyDataSetChanged();
		}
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookrecord_little, null);
		}
		BookrecordDAO dao = list.get(position);
		((TextView) convertView.findViewById(R.id.list_title)).setText(dao.getTitle());
		((TextView) convertView.findViewById(R.id.tx_money)).setText(AppTool.convertMoney(dao.getMoney()) + "元");
		((TextView) convertView.findViewById(R.id.time)).setText(AppTool.convertTime(dao.getTime()));
		((TextView) convertView.findViewById(R.id.tx_date)).setText(dao.getLimit_time());
		return convertView;
	}
}
