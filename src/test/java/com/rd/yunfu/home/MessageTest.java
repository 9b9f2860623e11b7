package com.rd.yunfu.home;

import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MessageAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.MessageDAO;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J06: the message centre from the Home message icon, and the Home badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private final StubServer server = TestApp.server();

	private static ListAdapter rows(MessageAct act) {
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.list_view)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void j06ReadingTheMessageMarksItReadAndTheBadgeGoes() throws Exception {
		User u = TestApp.signIn(); // registration left a welcome message
		MainAct main = Home.start();
		final View badge = main.findViewById(R.id.messgae_new_iv);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.message_iv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		MessageAct act = Robolectric.buildActivity(MessageAct.class, open).setup().get();
		final ListAdapter rows = rows(act);
		waitUntil(() -> rows.getCount() == 1);
		((PullToRefreshListView) act.findViewById(R.id.list_view)).getRefreshableView().performItemClick(null, 1, 0);
		assertEquals("注册成功", ((TextView) act.findViewById(R.id.message_title)).getText().toString());
		assertTrue(((TextView) act.findViewById(R.id.message_ontent)).getText().toString().contains(u.phone));
		waitUntil(() -> server.unreadCount(u) == 0);
		act.onBackPressed(); // closes the detail
		act.onBackPressed();
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void pagesNewestFirstAndPullUpAppendsTheNextPage() throws Exception {
		User u = TestApp.signIn();
		for (int i = 1; i <= 11; i++) {
			server.addMessage(u, "投资成功" + i, "您已成功投资第" + i + "笔。");
		}
		MessageAct act = Robolectric.buildActivity(MessageAct.class).setup().get();
		final ListAdapter rows = rows(act);
		waitUntil(() -> rows.getCount() == 10);
		assertEquals("投资成功11", ((MessageDAO) rows.getItem(0)).getTitle());
		View list = act.findViewById(R.id.list_view);
		Home.pull(list, -600);
		waitUntil(() -> rows.getCount() == 12);
		assertEquals("注册成功", ((MessageDAO) rows.getItem(11)).getTitle());
		Home.pull(list, -600); // no third page
		waitUntil(() -> "已无更多消息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows.getCount());
	}
}
