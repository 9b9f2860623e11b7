/*
 * Picture record whose five fields are set once by the constructor; callers can read only its type
 * and its url.
 */
package com.rd.yunfu.data;

/**
 * 图片：项目资料图片（Gson 从 pic 解析，type 4/41/42/43）或首页广告
 */
public class PicDAO {

	private int id;
	private int type;
	private int sort;
	private String url;
	private int add_time;

	public PicDAO(int id, int type, int sort, String url, int add_time) {
		this.id = id;
		this.type = type;
		this.sort = sort;
		this.url = url;
		this.add_time = add_time;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
