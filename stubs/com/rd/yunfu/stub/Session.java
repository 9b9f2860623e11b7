package com.rd.yunfu.stub;

/** A login of one user: its tokens and their lifetime. */
public class Session {
	public final User user;
	public String oauthToken;
	public String refreshToken;
	/** Lifetime of the oauth token, seconds (sent as expires_in). */
	public final int expiresIn;
	/** When the oauth token was issued (ms) and until when the refresh token holds (ms). */
	public long issuedAt;
	public long refreshUntil;
	/** Set when a newer login of the same user took over. */
	public boolean replaced;

	Session(User user, int expiresIn) {
		this.user = user;
		this.expiresIn = expiresIn;
	}

	boolean accessExpired(long now) {
		return now >= issuedAt + expiresIn * 1000L;
	}
}
