/*
 * Lists article titles: setData replaces the rows with a copy of the given InvitationDAO list and
 * refreshes, and getView shows only each item's title, reusing a recycled row when one is offered.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvitationDAO;

import java.util.ArrayList;

/**
 * 帮助中心文章标题，行布局 item_help
 */
public class HelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InvitationDAO> list = new ArrayList<InvitationDAO>();

	public HelpAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InvitationDAO> relist) {
		if (relist != null) {
			// A shallow clone, so the adapter keeps its own row count and order even if the
			// caller's list changes later; null input is skipped.
			list = (ArrayList<InvitationDAO>) relist.clone();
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
			convertView = inflater.inflate(R.layout.item_help, null);
		}
		((TextView) convertView.findViewById(R.id.list_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
