/*
 * Lists withdrawal records: each row shows title, converted amount, converted time and status
 * text, plus an icon picked from that same status. setData installs a clone of the given list and
 * refreshes, and getView binds a recycled or new row.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.RecordDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * 提现记录：银行、金额、时间、状态，行布局 item_withdraw_record
 */
public class WithdrawRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RecordDAO> list = new ArrayList<RecordDAO>();

	public WithdrawRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<RecordDAO> relist) {
		if (relist != null) {
			list = (ArrayList<RecordDAO>) relist.clone();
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
			convertView = inflater.inflate(R.layout.item_withdraw_record, null);
		}
		RecordDAO dao = list.get(position);
		((TextView) convertView.findViewById(R.id.list_title)).setText(dao.getTitle());
		((TextView) convertView.findViewById(R.id.tx_money)).setText(AppTool.convertMoney(dao.getAccount()));
		((TextView) convertView.findViewById(R.id.time)).setText(AppTool.convertTime(dao.getAddtime()));
		((TextView) convertView.findViewById(R.id.tx_lastmoney)).setText(dao.getStatus());
		ImageView state = (ImageView) convertView.findViewById(R.id.img_state);
		// The icon depends on exact string matches. Only the success text picks the complete icon
		// and only the failure text picks the failure icon; any other status, null included, falls
		// to the waiting icon. Calling equals on the literal keeps a null status from throwing.
		if ("提现成功".equals(dao.getStatus())) {
			state.setImageResource(R.drawable.icon_complete);
		} else if ("提现失败".equals(dao.getStatus())) {
			state.setImageResource(R.drawable.icon_failure);
		} else {
			state.setImageResource(R.drawable.icon_waiting);
		}
		return convertView;
	}
}
