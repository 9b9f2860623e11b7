/*
 * Holds one announcement or help article as three plain strings, id, title and add time, each read
 * and written through a getter and setter with no checks.
 */
package com.rd.yunfu.data;

/**
 * 公告 / 帮助文章
 */
public class InvitationDAO {

	private String id;
	private String title;
	private String addtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
