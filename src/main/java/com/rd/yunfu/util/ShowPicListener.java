package com.rd.yunfu.util;

import java.util.List;

import com.rd.yunfu.data.PicDAO;

/**
 * 项目图片被点击时，由 ProjectInfoFrag 通知所在的详情页显示大图。
 */
public interface ShowPicListener {
	/**
	 * @param list 被点中的那组图片
	 * @param position 被点中图片在组内的位置
	 * @param tag 图片组："BASE"、"OPERA"、"REAL"、"ASSURE"
	 */
	public void showPic(List<PicDAO> list, int position, String tag);

	public void notifyUpdateShowView(String tag, int position);
}
