/*
 * Holds one invitation entry, its time and invited user as public strings, with getters, setters
 * and a toString that labels itself "InvitingBean".
 */
package com.rd.yunfu.data;

public class InvitingDAO {

	public String invite_time;
	public String invite_user;

	public String getInvite_time() {
		return invite_time;
	}

	public void setInvite_time(String invite_time) {
		this.invite_time = invite_time;
	}



	public String getInvite_user() {
		return invite_user;
	}

	public void setInvite_user(String invite_user) {
		this.invite_user = invite_user;
	}

	@Override
	public String toString() {
		return "InvitingBean [invite_time=" + invite_time + ", invite_user="
				+ invite_user + "]";
	}

}
