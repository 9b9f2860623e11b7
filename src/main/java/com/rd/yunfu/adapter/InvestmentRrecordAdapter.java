/*
 * Binds InvestmentRrecordBean items to rows of item_investment_record. Each row shows the name,
 * the repaid amount, the amount waiting for collection, and a percentage as text and as a bar.
 * setData stores a shallow copy of the given list, and AddData appends to that copy. The list
 * stays null until setData receives a non-null list, so getCount and AddData need setData to run
 * first. The bar width comes from AppTool.screenWidth and the integer part of the percentage.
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
import com.rd.yunfu.data.InvestmentRrecordBean;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

public class InvestmentRrecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<InvestmentRrecordBean> list;

	public InvestmentRrecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InvestmentRrecordBean> relist) {
		if (relist != null) {
			// A null argument is ignored and the previous data stays. ArrayList.clone copies the
			// list but shares its elements.
			this.list = (ArrayList<InvestmentRrecordBean>) relist.clone();
			notifyDataSetChanged();
		}
	}

	public void AddData(ArrayList<InvestmentRrecordBean> list) {
		// Appends without notifying the list, so the caller must call notifyDataSetChanged.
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
		// Finds the views once per inflated row and keeps them in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_investment_record, null);
			holder.list_title = (TextView) convertView
					.findViewById(R.id.list_title);
			holder.tx_money = (TextView) convertView
					.findViewById(R.id.tx_money);
			holder.tx_endearnmoney = (TextView) convertView
					.findViewById(R.id.tx_endearnmoney);
			holder.tx_scar = (TextView) convertView.findViewById(R.id.tx_scar);
			holder.img_scar = (ImageView) convertView
					.findViewById(R.id.img_scar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.list_title.setText(list.get(position).getName());
		// Money columns pass the bean's values straight to AppTool.convertMoney.
		holder.tx_money.setText(AppTool.convertMoney(list.get(position)
				.getRepayment_yes_account()));
		holder.tx_endearnmoney.setText(AppTool.convertMoney(list.get(position)
				.getWait_collection()));
		// The percentage text is the raw value followed by %.
		holder.tx_scar.setText(list.get(position).getScales() + "%");
		// The value must parse as a number, or Double.valueOf throws NumberFormatException. The
		// int cast then drops the fraction, for example 75.9 becomes 75.
		double scal = Double.valueOf(list.get(position).getScales());
		int scale = (int) scal;
        // Bar width is a third of the screen scaled by the percentage, less 100 px, in integer
        // steps left to right, e.g. a 1080 screen at 75 gives 360 * 75 / 100 - 100 = 170; a low
        // percentage gives 0, not a negative width.
        final int width=Math.max(0, AppTool.screenWidth/3*scale/100-100);
        // The existing params are changed in place and set again, so the new width is laid out on
        // this row and on any recycled row.
        ViewGroup.LayoutParams para=holder.img_scar.getLayoutParams();
        para.width=width;
        holder.img_scar.setLayoutParams(para);
        

		return convertView;
	}

	public final class ViewHolder {
		public TextView list_title;
		public TextView tx_money;
		public TextView tx_endearnmoney;
		public TextView tx_scar;
		public TextView state;
		public ImageView img_scar;
	}

}
