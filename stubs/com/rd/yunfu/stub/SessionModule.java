package com.rd.yunfu.stub;

/**
 * Sign-in: /app/user/doLogin.html issues tokens, /app/oauth/refresh_token.html renews them.
 * The token fields are the ones data/TokenDAO.getTokensByJson reads.
 */
public class SessionModule implements Module {

	@Override
	public void register(final StubServer s) {
		// form: username (the phone), pwd
		s.route("/app/user/doLogin.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String name = r.get("username", "");
				String pwd = r.get("pwd");
				if (name.length() == 0 || pwd == null || pwd.length() == 0) {
					return Reply.error("用户名和密码不能为空");
				}
				User u = s.userByName(name);
				if (u == null || !u.password.equals(pwd)) {
					return Reply.error("用户名或密码错误");
				}
				return tokens(Reply.ok("登录成功"), s.login(u));
			}
		});
		// form: refresh_token
		s.route("/app/oauth/refresh_token.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				Session session = s.refresh(r.get("refresh_token"));
				if (session == null) {
					return Reply.of(12, "授权已过期，请重新登录");
				}
				if (session.replaced) {
					return Reply.of(4, "您的账号已在其他设备登录");
				}
				return tokens(Reply.ok("刷新成功"), session);
			}
		});
	}

	static Reply tokens(Reply reply, Session session) {
		return reply.with("oauth_token", session.oauthToken).with("refresh_token", session.refreshToken)
				.with("user_id", session.user.id).with("username", session.user.username)
				.with("expires_in", session.expiresIn);
	}
}
