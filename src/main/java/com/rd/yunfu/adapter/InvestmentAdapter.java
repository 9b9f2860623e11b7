/*
 * Binds InvestmentDAO items to rows of item_investment, showing the name, the money, the end time
 * and a status-dependent earnings label. setData stores a copy of the given list, and AddData
 * appends to that copy. The list stays null until setData receives a non-null list, so getCount
 * and AddData need setData to run first. A row whose status is "1" shows a bidding label; any
 * other status shows the sum of waiting and received interest.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvestmentDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

public class InvestmentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<InvestmentDAO> list;

	public InvestmentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InvestmentDAO> relist) {
		if (relist != null) {
			// ArrayList.clone is shallow. Later adds or removals on the caller's list do not show
			// here, but the elements are shared. A null argument is ignored and the previous data
			// stays.
			this.list = (ArrayList<InvestmentDAO>) relist.clone();
			notifyDataSetChanged();
		}
	}

	public void AddData(ArrayList<InvestmentDAO> list) {
		// Appends to the stored copy without notifying the list, so the caller must call
		// notifyDataSetChanged.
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
		// The id is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_investment, null);
			holder.list_title = (TextView) convertView
					.findViewById(R.id.list_title);
			holder.tx_money = (TextView) convertView
					.findViewById(R.id.tx_money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tx_endearnmoney = (TextView) convertView
					.findViewById(R.id.tx_endearnmoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.list_title.setText(list.get(position).getName());
		holder.tx_money.setText(AppTool
				.convertMoney(list.get(position).getMoney()));
		// A null or empty end time shows 未满标 in place of a date.
		if (list.get(position).getEndtime() == null
				|| list.get(position).getEndtime().equals("")) {
			holder.time.setText("未满标");
		} else {
			holder.time.setText(list.get(position).getEndtime());
		}

		// getStatus must not be null here, since equals is called on it.
		if (list.get(position).getStatus().equals("1")) {
			holder.tx_endearnmoney.setText("招标中");
		} else {
			// Expected earnings are waiting plus received interest, e.g. 12.5 + 7.5 gives "20.00".
			// Both strings must parse as numbers, or Double.valueOf throws NumberFormatException.
			Double waitInterest = Double
					.valueOf(list.get(position).getWait_interest());
			Double receivedInterest = Double.valueOf(list.get(position).getYes_interest());
			String earnings = String.valueOf(waitInterest + receivedInterest);
			// The sum is turned into a string with String.valueOf before AppTool.convertMoney
			// formats it.
			holder.tx_endearnmoney.setText("到期收益:" + AppTool.convertMoney(earnings));
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView list_title;
		public TextView tx_money;
		public TextView tx_endearnmoney;
		public TextView time;
	}

}
