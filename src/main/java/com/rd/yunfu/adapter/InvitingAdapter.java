/*
 * Lists invitation records, showing the invited user and the converted invite time per row.
 * setData copies the given list and calls notifyDataSetChanged, so the list redraws from the copy,
 * and a null list is ignored.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvitingDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * 邀请记录：被邀请人和邀请时间，行布局 item_inviting
 */
public class InvitingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InvitingDAO> list = new ArrayList<InvitingDAO>();

	public InvitingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InvitingDAO> relist) {
		if (relist != null) {
			list = (ArrayList<InvitingDAO>) relist.clone();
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
			// Rows are reused when the list view supplies one, so both text fields below are
			// always rewritten.
			convertView = inflater.inflate(R.layout.item_inviting, null);
		}
		((TextView) convertView.findViewById(R.id.list_title)).setText(list.get(position).getInvite_user());
		((TextView) convertView.findViewById(R.id.time)).setText(AppTool.convertTime(list.get(position).getInvite_time()));
		return convertView;
	}
}
