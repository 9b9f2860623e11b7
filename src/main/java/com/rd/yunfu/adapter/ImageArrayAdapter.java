/*
 * Shows one image per cell from a list of PicDAO addresses, with loading handed to the ImageLoader
 * passed in. Because the list is kept by reference, a caller that changes it must call
 * notifyDataSetChanged before the view reads the new count.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.PicDAO;

import java.util.List;

/**
 * 横向图片条（首页广告、项目资料），行布局 item_hot。列表由调用方持有并就地修改
 */
public class ImageArrayAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PicDAO> list;
	private ImageLoader imageLoader;

	public ImageArrayAdapter(Context context, List<PicDAO> list, ImageLoader imageLoader) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.imageLoader = imageLoader;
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
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params but leaves attaching the row to the AdapterView.
			convertView = inflater.inflate(R.layout.item_hot, parent, false);
		}
		imageLoader.displayImage(list.get(position).getUrl(), (ImageView) convertView.findViewById(R.id.imageview));
		return convertView;
	}
}
