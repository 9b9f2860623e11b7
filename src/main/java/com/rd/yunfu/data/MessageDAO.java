/*
 * Read-only message record whose fields are filled from parsed data rather than by setters; state
 * is the one field that callers can change after parsing.
 */
package com.rd.yunfu.data;

/**
 * 站内消息，由 Gson 从 message_list 解析。state 0 为未读
 */
public class MessageDAO {

	private int id;
	private String title;
	private String content;
	private String addtime;
	private int state;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
