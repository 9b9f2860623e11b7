/*
 * Lists announcements with title and formatted publish time. setData installs a copy of the given
 * list and refreshes the view, and getView binds each row, inflating a new one only when no
 * recycled row is given.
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
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;

/**
 * 公告列表：标题和发布时间，行布局 item_invitation
 */
public class InvitationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InvitationDAO> list = new ArrayList<InvitationDAO>();

	public InvitationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InvitationDAO> relist) {
		if (relist != null) {
			// A shallow clone, so the rows stay as they were when setData was called; null leaves
			// the previous rows shown.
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
			convertView = inflater.inflate(R.layout.item_invitation, null);
		}
		((TextView) convertView.findViewById(R.id.list_title)).setText(list.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.time)).setText(AppTool.convertTime(list.get(position).getAddtime()));
		return convertView;
	}
}
