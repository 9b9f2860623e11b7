package com.rd.yunfu.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration and passwords: the registration code and registration (RegisterAct), the reset of a
 * forgotten login password (LoginAct) or trading password (ForgetPwdAct) by SMS code, and the change
 * of either password with the old one (AccountSafeAct). Signing in is SessionModule's.
 */
public class SecurityModule implements Module {
	/** How long an SMS code, and a passed code check before the reset, stay good (ms). */
	static final long CODE_LIFE = 10 * 60 * 1000L;

	private static final String REGISTER = "register";
	private static final String RESET_PWD = "resetPwd";
	private static final String RESET_PAY_PWD = "resetPayPwd";

	/** A passed checkResetPwdCode: the purpose checked and when (ms). */
	private static class Checked {
		final String purpose;
		final long at;

		Checked(String purpose, long at) {
			this.purpose = purpose;
			this.at = at;
		}
	}

	/** Phones that passed checkResetPwdCode; resetPwd.html uses them up. */
	private final Map<String, Checked> checked = new HashMap<String, Checked>();

	@Override
	public void register(final StubServer s) {
		// form: phone
		s.route("/app/user/getRegCode.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String phone = r.get("phone", "");
				if (!phone.matches(StubServer.PHONE)) {
					return Reply.error("手机号码格式错误");
				}
				if (s.userByPhone(phone) != null) {
					return Reply.error("该手机号已注册");
				}
				return send(s, phone, REGISTER);
			}
		});
		// form: phone, code, pwd, invite_user (the inviter's phone, may be empty)
		s.route("/app/user/doRegister.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String phone = r.get("phone", "");
				String pwd = r.get("pwd", "");
				String invite = r.get("invite_user", "");
				if (s.userByPhone(phone) != null) {
					return Reply.error("该手机号已注册");
				}
				Reply refused = check(s, phone, REGISTER, r.get("code", ""));
				if (refused != null) {
					return refused;
				}
				if (pwd.length() == 0) {
					return Reply.error("密码不能为空");
				}
				User inviter = invite.length() == 0 ? null : s.userByPhone(invite);
				if (invite.length() > 0 && inviter == null) {
					return Reply.error("邀请人不存在");
				}
				User u = s.createUser(phone, pwd);
				u.inviter = inviter;
				s.useCode(phone);
				return Reply.ok("注册成功");
			}
		});
		// form: phone; type get_paypwd for the trading password, none for the login password
		s.route("/app/user/getResetPwdCode.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String phone = r.get("phone", "");
				if (s.userByPhone(phone) == null) {
					return Reply.error("该手机号未注册");
				}
				return send(s, phone, resetPurpose(r.get("type", "")));
			}
		});
		// form: phone, code; type as above
		s.route("/app/user/checkResetPwdCode.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String phone = r.get("phone", "");
				String purpose = resetPurpose(r.get("type", ""));
				if (s.userByPhone(phone) == null) {
					return Reply.error("该手机号未注册");
				}
				Reply refused = check(s, phone, purpose, r.get("code", ""));
				if (refused != null) {
					return refused;
				}
				s.useCode(phone);
				checked.put(phone, new Checked(purpose, s.now()));
				return Reply.ok("验证成功");
			}
		});
		// form: phone, pwd, type pwd (login password) or payPwd (trading password); no code: the
		// phone must have passed checkResetPwdCode for that password
		s.route("/app/user/resetPwd.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				String phone = r.get("phone", "");
				String type = r.get("type", "");
				String pwd = r.get("pwd", "");
				String purpose = type.equals("pwd") ? RESET_PWD : type.equals("payPwd") ? RESET_PAY_PWD : null;
				User u = s.userByPhone(phone);
				Checked c = checked.get(phone);
				if (u == null || purpose == null || c == null || !purpose.equals(c.purpose) || s.now() - c.at > CODE_LIFE) {
					return Reply.error("请先获取并验证手机验证码");
				}
				if (pwd.length() == 0) {
					return Reply.error("密码不能为空");
				}
				checked.remove(phone);
				if (purpose.equals(RESET_PWD)) {
					u.password = pwd;
					return Reply.ok("登录密码重置成功");
				}
				u.payPassword = pwd;
				return Reply.ok("交易密码重置成功");
			}
		});
		// form: new_pwd, type pwd / payPwd / setPayPwd, old_pwd (not for setPayPwd), tokens
		s.route("/app/account/motifyPwd.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				String type = r.get("type", "");
				String oldPwd = r.get("old_pwd", "");
				String newPwd = r.get("new_pwd", "");
				if (newPwd.length() == 0) {
					return Reply.error("新密码不能为空");
				}
				if (type.equals("pwd")) {
					if (!u.password.equals(oldPwd)) {
						return Reply.error("原登录密码错误");
					}
					u.password = newPwd;
					return Reply.ok("登录密码修改成功");
				}
				if (type.equals("payPwd")) {
					if (!u.hasPayPassword()) {
						return Reply.error("尚未设置交易密码");
					}
					if (!u.payPassword.equals(oldPwd)) {
						return Reply.error("原交易密码错误");
					}
					u.payPassword = newPwd;
					return Reply.ok("交易密码修改成功");
				}
				if (type.equals("setPayPwd")) {
					if (u.hasPayPassword()) {
						return Reply.error("交易密码已设置");
					}
					u.payPassword = newPwd;
					return Reply.ok("交易密码设置成功");
				}
				return Reply.error("未知的密码类型");
			}
		});
	}

	/** LoginAct sends no type for the login password, ForgetPwdAct get_paypwd for the trading password. */
	private static String resetPurpose(String type) {
		return type.equals("get_paypwd") ? RESET_PAY_PWD : RESET_PWD;
	}

	private static Reply send(StubServer s, String phone, String purpose) {
		s.sendCode(phone, purpose);
		return Reply.ok("验证码已发送，请注意查收");
	}

	/** Null when code is the phone's live code for purpose, else the refusal. */
	private static Reply check(StubServer s, String phone, String purpose, String code) {
		String error = s.codeError(phone, purpose, code);
		return error == null ? null : Reply.error(error);
	}
}
