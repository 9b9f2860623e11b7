/*
 * Feeds a list view with recharge records. setData stores a copy of a record list and redraws, and
 * getView fills a recycled item_withdraw_record row from the record at that position. Each row
 * shows the trade number with a recharge-kind label, the amount formatted by AppTool.convertMoney,
 * the add time, and the status text with an icon chosen from that text.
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

public class RechargeRecordAdapter extends BaseAdapter {

	/**
	 * Holds the rows: setData replaces it with a copy, and AddData extends it in place.
	 */
	private ArrayList<RecordDAO> list;

	private LayoutInflater inflater;

	public RechargeRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument is ignored, so the earlier rows and display stay as they were.
	 * ArrayList.clone makes a shallow copy, so later changes to the caller's list do not alter
	 * these rows, but the record objects themselves are shared.
	 */
	public void setData(ArrayList<RecordDAO> relist) {
		if (relist != null) {
			list = (ArrayList<RecordDAO>) relist.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一组数据
	 */
	public void AddData(ArrayList<RecordDAO> list) {
		// Appends without calling notifyDataSetChanged, so the caller has to trigger a refresh
		// before the new rows show.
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
		// A null convertView means no row is offered for reuse. The layout is then inflated and
		// its child views are cached in a ViewHolder stored as the tag, and reused rows read that
		// holder back.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_withdraw_record, null);
			holder.list_title = (TextView) convertView
					.findViewById(R.id.list_title);
			holder.tx_money = (TextView) convertView
					.findViewById(R.id.tx_money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tx_lastmoney = (TextView) convertView
					.findViewById(R.id.tx_lastmoney);
			holder.img_state = (ImageView) convertView
					.findViewById(R.id.img_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
//		"type": 1：网银充值，4：快捷充值

		if (list.get(position).getType().equals("1")) {
			// Only types "1" and "4" set the title text, each adding its own label after the trade
			// number.
			holder.list_title.setText(list.get(position).getTrade_no() + "网银充值");
		} else if (list.get(position).getType().equals("4")) {
			holder.list_title.setText(list.get(position).getTrade_no() + "快捷充值");
		} 

		holder.tx_money.setText(AppTool.convertMoney(list.get(position)
				.getAccount()));
		holder.time.setText(list.get(position).getAddtime());
		// The status text goes into tx_lastmoney and also picks the icon: the success text gives
		// icon_complete, the failure text gives icon_failure, and any other text gives
		// icon_waiting.
		holder.tx_lastmoney.setText(list.get(position).getStatus());
		if (list.get(position).getStatus().equals("充值成功")) {
			holder.img_state.setImageResource(R.drawable.icon_complete);
		} else if (list.get(position).getStatus().equals("充值失败")) {
			holder.img_state.setImageResource(R.drawable.icon_failure);
		}

		else {
			holder.img_state.setImageResource(R.drawable.icon_waiting);
		}

		return convertView;

	}

	/**
	 * Caches a row's child views so that getView skips the findViewById lookups on reused rows.
	 */
	public final class ViewHolder {
		public TextView state;

		public TextView list_title;
		public TextView tx_money;
		public TextView time;
		public TextView tx_lastmoney;
		public ImageView img_state;

	}
}
