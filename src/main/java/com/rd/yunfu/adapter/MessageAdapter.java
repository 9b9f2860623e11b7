/*
 * Lists messages with title, converted time and an unread marker. setData copies the given list
 * but does not notify, so the caller must call notifyDataSetChanged afterwards for the list to
 * redraw.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.MessageDAO;
import com.rd.yunfu.tools.AppTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表，未读（state 0）显示红点，行布局 item_message
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageDAO> list = new ArrayList<MessageDAO>();

	public MessageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<MessageDAO> messages) {
		// The ArrayList copy constructor throws NullPointerException on null, so a null list must
		// not be passed.
		list = new ArrayList<MessageDAO>(messages);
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
			convertView = inflater.inflate(R.layout.item_message, null);
		}
		MessageDAO dao = list.get(position);
		((TextView) convertView.findViewById(R.id.item_message_title)).setText(dao.getTitle());
		((TextView) convertView.findViewById(R.id.item_message_time)).setText(AppTool.convertTime(dao.getAddtime()));
		// INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned; a state of
		// 0 shows it, and any other value, such as 1, hides it.
		convertView.findViewById(R.id.item_message_new).setVisibility(dao.getState() == 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
