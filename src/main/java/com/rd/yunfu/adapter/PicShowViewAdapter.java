/*
 * Pages through full-screen images in a ViewPager, one page per PicDAO. Each page is inflated on
 * demand, added to the container and returned as its own key, so isViewFromObject compares by
 * identity and destroyItem casts the key back to a View. The loading view stays visible until the
 * image loads or fails.
 */
package com.rd.yunfu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.PicDAO;

import java.util.List;

/**
 * 全屏看图，每页布局 pic_show_image，图片加载完成前显示 loading_Image_View
 */
public class PicShowViewAdapter extends PagerAdapter {

	private List<PicDAO> list;
	private LayoutInflater inflater;

	public PicShowViewAdapter(List<PicDAO> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.pic_show_image, container, false);
		final View loading = page.findViewById(R.id.loading_Image_View);
		// This uses the ImageLoader singleton, which must be initialized before the first page is
		// built. The listener captures this page's own loading view, so each page hides only its
		// own indicator.
		ImageLoader.getInstance().displayImage(list.get(position).getUrl(), (ImageView) page.findViewById(R.id.smart_image),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}
				});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
