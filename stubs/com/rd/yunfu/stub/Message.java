package com.rd.yunfu.stub;

/** A message in a user's message centre, made by an event (registration, investment, recharge...). */
public class Message {
	public int id;
	public User user;
	public String title;
	/** HTML */
	public String content;
	/** ms */
	public long addTime;
	public boolean read;
}
