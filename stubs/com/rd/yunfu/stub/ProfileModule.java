package com.rd.yunfu.stub;

/**
 * The user's profile on the account-safety screen: /app/account/uploadAvatar.html keeps the new
 * picture under the user's avatar path (the app reloads that same URL), /app/account/realname.html
 * records the name and ID number and marks the user as authenticated.
 */
public class ProfileModule implements Module {

	@Override
	public void register(final StubServer s) {
		// multipart: oauth_token, user_id, file (the picture)
		s.route("/app/account/uploadAvatar.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				Request.Upload f = r.file("file");
				if (f == null || f.data.length == 0) {
					return Reply.error("请选择要上传的图片");
				}
				s.putFile(r.user.avatar, f.data, f.contentType == null ? "image/jpeg" : f.contentType);
				return Reply.ok("头像上传成功");
			}
		});
		// form: realname, card_id, oauth_token, user_id
		s.route("/app/account/realname.html", true, new Handler() {
			@Override
			public Reply handle(Request r) {
				User u = r.user;
				String name = r.get("realname", "");
				String card = r.get("card_id", "");
				if (u.realNameStatus == 1) {
					return Reply.error("您已通过实名认证");
				}
				if (name.length() == 0 || card.length() == 0) {
					return Reply.error("姓名和身份证号不能为空");
				}
				if (!card.matches("\\d{17}[0-9Xx]|\\d{15}")) {
					return Reply.error("身份证号格式不正确");
				}
				u.realName = name;
				u.cardId = card.toUpperCase();
				u.realNameStatus = 1;
				return Reply.ok("实名认证成功");
			}
		});
	}
}
