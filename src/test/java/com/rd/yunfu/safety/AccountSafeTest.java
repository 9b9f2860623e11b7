/*
 * Robolectric tests of the account-safety screen: the account shown from Home and logout, changing
 * the avatar, and real-name authentication. Screens are built directly or reached through
 * TestApp.next after a click, while the stub server holds the avatar file and the user's state.
 * Pictures are compared by their centre pixel through color, with slack for recompression. Native
 * graphics mode lets bitmaps be decoded and read pixel by pixel.
 */
package com.rd.yunfu.safety;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.AccountSafeAct;
import com.rd.yunfu.app.AuthenNameAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Png;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.util.PreferenceManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Account safety (J11), changing the avatar (J12) and real-name authentication (J13). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSafeTest {

	@After
	public void forgetTheAvatar() { // the Home page and j12 leave the face's address process-wide
		// AppTool.avatar is static, so without this reset the next test's wait on the avatar
		// address could pass on a leftover value.
		AppTool.avatar = "";
	}

	@Test
	public void j11AccountSafetyShowsTheAccountFromHomeAndLogoutEndsTheSession() throws Exception {
		User u = TestApp.signIn();
		u.payPassword = "135790";
		// The stub serves a plain 48x48 picture at the user's avatar address, so the face can be
		// recognised by colour.
		TestApp.server().putFile(u.avatar, Png.make(48, 48, 0xcc3322, 0xcc3322), "image/png");
		MainAct main = TestApp.startMain().get();
		// Both conditions come from the Home page's requests: the stored auth info, and
		// AppTool.avatar set to the address the server reports.
		waitUntil(() -> new PreferenceManage(main).getAuthInfo() != null && TestApp.server().url(u.avatar).equals(AppTool.avatar));
		main.findViewById(R.id.face_image).performClick();
		AccountSafeAct safe = TestApp.next(main, AccountSafeAct.class);
		String shown = text(safe.getWindow().getDecorView());
		// The decor view's text lists labels and values in layout order, separated by newlines,
		// which is why the pairs are matched with "\n" between them.
		assertTrue(shown, shown.contains("实名认证\n未认证\n手机号码\n" + AppTool.replacephone(u.phone) + "\n") && shown.contains("交易密码\n修改"));
		ImageView face = safe.findViewById(R.id.face_view_value);
		waitUntil(() -> face.getDrawable() instanceof BitmapDrawable && color(((BitmapDrawable) face.getDrawable()).getBitmap(), 0xcc3322));

		safe.findViewById(R.id.exit_account).performClick();
		// Logout finishes the screen, clears the token and the sp_user preferences, and marks the
		// application as logged out.
		assertTrue(safe.isFinishing());
		assertNull(new PreferenceManage(safe).getUserToken());
		assertTrue(safe.getSharedPreferences("sp_user", 0).getAll().isEmpty());
		assertFalse(((MyApplication) safe.getApplication()).getIsLogin());
	}

	@Test
	public void j12PickedPictureIsUploadedAndBecomesTheFace() throws Exception {
		User u = TestApp.signIn();
		AppTool.avatar = TestApp.server().url(u.avatar); // as the Home page leaves it
		File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.write(picture.toPath(), Png.make(40, 40, 0x2266cc, 0x2266cc));
		AccountSafeAct safe = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		safe.findViewById(R.id.id_select_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_album).performClick();
		// Choosing the album starts an activity for a result; the shadow hands back the file's Uri
		// as if a picture was picked.
		IntentForResult pick = shadowOf(safe).getNextStartedActivityForResult();
		shadowOf(safe).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestApp.waitForToast("头像上传成功");

		byte[] served = TestApp.server().file(u.avatar);
		// Decoding what the server now holds proves that the upload reached it.
		assertTrue(color(BitmapFactory.decodeByteArray(served, 0, served.length), 0x2266cc));
		assertTrue(color(((BitmapDrawable) ((ImageView) safe.findViewById(R.id.face_view_value)).getDrawable()).getBitmap(), 0x2266cc));
		safe.onBackPressed();
		// Going back returns 1 under UPLOAD_IMAGE_SUCCESS so the caller can learn that the face
		// changed.
		assertEquals(1, shadowOf(safe).getResultIntent().getIntExtra("UPLOAD_IMAGE_SUCCESS", 0));
	}

	@Test
	public void j13RealNameIsRecordedAndAccountSafetyShowsIt() throws Exception {
		User u = TestApp.signIn();
		AccountSafeAct safe = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		assertEquals("未认证", text(safe.findViewById(R.id.auth_name_value)).trim());
		AuthenNameAct authen = openAuthen(safe);
		// An 18-character ID number, which the stub accepts.
		submit(authen, "张三", "11010519491231002X");
		waitUntil(authen::isFinishing);
		assertEquals(1, u.realNameStatus);
		assertEquals("张三", u.realName);
		// Robolectric does not deliver the result between the two activities, so the
		// authentication screen's result code and intent are passed to the safety screen by hand.
		shadowOf(safe).receiveResult(authen.getIntent(), shadowOf(authen).getResultCode(), shadowOf(authen).getResultIntent());
		assertEquals("已认证", text(safe.findViewById(R.id.auth_name_value)).trim());

		String shown = text(openAuthen(safe).getWindow().getDecorView());
		// Opening authentication again shows the recorded name and ID number.
		assertTrue(shown.contains("张三") && shown.contains("11010519491231002X"));
	}

	@Test
	public void badIdNumberLeavesTheUserUnauthenticated() throws Exception {
		User u = TestApp.signIn();
		AuthenNameAct authen = openAuthen(Robolectric.buildActivity(AccountSafeAct.class).setup().get());
		submit(authen, "", "11010519491231002X");
		// An empty name is refused on the device with a toast, before any request is made.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// A ten-digit ID number reaches the server and is refused there.
		submit(authen, "张三", "1101051949");
		TestApp.settle(); // the refusal shows nothing
		assertFalse(authen.isFinishing());
		assertEquals(0, u.realNameStatus);
	}

	@Test
	public void realNameRequestWithNoReplyClosesTheSpinner() throws Exception {
		TestApp.signIn();
		AuthenNameAct authen = openAuthen(Robolectric.buildActivity(AccountSafeAct.class).setup().get());
		TestApp.offline();
		try {
			submit(authen, "张三", "11010519491231002X");
			TestApp.waitForToast("网络请求失败，请稍后再试");
			TestApp.settle();
		} finally {
			TestApp.server();
		}
		// After the failed request the progress dialog is dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static AuthenNameAct openAuthen(AccountSafeAct safe) throws Exception {
		safe.findViewById(R.id.auth_name_layout).performClick();
		// TestApp.next returns the activity the click started.
		return TestApp.next(safe, AuthenNameAct.class);
	}

	private static void submit(AuthenNameAct authen, String name, String id) {
		// Both fields are filled before the click, because the submit handler reads them at that
		// moment.
		TestApp.fill(authen, R.id.real_name_et, name, R.id.ID_self_et, id);
		authen.findViewById(R.id.auth_name_sumbit_btn).performClick();
	}

	/** Whether the picture's centre is near rgb (JPEG on the way changes it a little). */
	private static boolean color(Bitmap b, int rgb) {
		// Channels are taken with shifts and masks; rgb has no alpha, so its red is rgb >> 16
		// unmasked. For 0xcc3322 the red 204 matches a pixel red of 200 (diff 4) but not 216 (diff
		// 12).
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs((p >> 16 & 0xff) - (rgb >> 16)) < 12 && Math.abs((p >> 8 & 0xff) - (rgb >> 8 & 0xff)) < 12
				&& Math.abs((p & 0xff) - (rgb & 0xff)) < 12;
	}
}
