/*
 * Lists reservation records, one per row: setData swaps in a copy of the given list and redraws,
 * and getView fills a recycled or new row with title, organ, rate, formatted time and term.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.BookRecordNoneDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * 信托预约记录，行布局 item_bookrecord_noneyou
 */
public class BookRecordNoneAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BookRecordNoneDAO> list = new ArrayList<BookRecordNoneDAO>();

	public BookRecordNoneAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<BookRecordNoneDAO> relist) {
		if (relist != null) {
			// Cloning keeps the adapter's rows independent of later structural changes to the
			// caller's list; passing null leaves the current rows in place without a refresh.
			list = (ArrayList<BookRecordNoneDAO>) relist.clone();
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
			convertView = inflater.inflate(R.layout.item_bookrecord_noneyou, null);
		}
		BookRecordNoneDAO dao = list.get(position);
		((TextView) convertView.findViewById(R.id.list_title)).setText(dao.getTitle());
		((TextView) convertView.findViewById(R.id.tx_organ)).setText(dao.getOrgan());
		((TextView) convertView.findViewById(R.id.tx_apr)).setText(dao.getApr() + "%");
		((TextView) convertView.findViewById(R.id.time)).setText(AppTool.convertTime(dao.getTime()));
		((TextView) convertView.findViewById(R.id.tx_date)).setText(dao.getTime_limit());
		return convertView;
	}
}
