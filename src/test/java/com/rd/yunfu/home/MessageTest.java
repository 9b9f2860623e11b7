/*
 * Robolectric tests of MessageAct against the StubServer: the unread badge on Home, reading a
 * message, tapping a row during a pull-down, and paging. signIn leaves one welcome message, so a
 * fresh account starts with one row; pages hold ten rows, newest first, and pull-up appends the
 * next page. Every check polls, since rows appear only after the server replies.
 */
package com.rd.yunfu.home;

import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;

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


/** J06: the message centre from the Home message icon, and the Home badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * The server the tests add messages to and read unread counts from.
	 */
	private final StubServer server = TestApp.server();

	@Test
	public void j06ReadingTheMessageMarksItReadAndTheBadgeGoes() throws Exception {
		User u = TestApp.signIn(); // registration left a welcome message
		MainAct main = TestApp.startMain().get();
		final View badge = main.findViewById(R.id.messgae_new_iv);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.message_iv).performClick();
		MessageAct act = TestApp.next(main, MessageAct.class);
		PullToRefreshListView list = act.findViewById(R.id.list_view);
		final ListAdapter rows = TestApp.rows(list);
		waitUntil(() -> rows.getCount() == 1);
		// Position 1, not 0, because the pull-to-refresh list holds its header view at position 0.
		list.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals("注册成功", TestApp.text(act, R.id.message_title));
		assertTrue(TestApp.text(act, R.id.message_ontent).contains(u.phone));
		// Reading is confirmed on the server as well, not only on screen.
		waitUntil(() -> server.unreadCount(u) == 0);
		act.onBackPressed(); // closes the detail
		act.onBackPressed();
		// The result is handed to MainAct by hand; the badge is expected to hide only after it
		// arrives.
		shadowOf(main).receiveResult(act.getIntent(), Activity.RESULT_CANCELED, null);
		waitUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void aRowTappedWhileAPullDownLoadsOpens() throws Exception {
		TestApp.signIn(); // registration left a welcome message
		MessageAct act = Robolectric.buildActivity(MessageAct.class).setup().get();
		PullToRefreshListView list = act.findViewById(R.id.list_view);
		final ListAdapter rows = TestApp.rows(list);
		waitUntil(() -> rows.getCount() == 1);
		TestApp.tapFirstRowWhileRefreshing(list);
		assertEquals("注册成功", TestApp.text(act, R.id.message_title));
	}

	@Test
	public void pagesNewestFirstAndPullUpAppendsTheNextPage() throws Exception {
		User u = TestApp.signIn();
		for (int i = 1; i <= 11; i++) {
			server.addMessage(u, "投资成功" + i, "您已成功投资第" + i + "笔。");
		}
		MessageAct act = Robolectric.buildActivity(MessageAct.class).setup().get();
		PullToRefreshListView list = act.findViewById(R.id.list_view);
		final ListAdapter rows = TestApp.rows(list);
		// Twelve messages in all (the welcome one plus 11), so the first page is full at 10 and
		// opens with the last one added.
		waitUntil(() -> rows.getCount() == 10);
		assertEquals("投资成功11", ((MessageDAO) rows.getItem(0)).getTitle());
		TestApp.pull(list, true);
		waitUntil(() -> rows.getCount() == 12);
		assertEquals("注册成功", ((MessageDAO) rows.getItem(11)).getTitle());
		TestApp.pull(list, true); // no third page
		TestApp.waitForToast("已无更多消息");
		// The failed third pull must leave the 12 rows as they were.
		assertEquals(12, rows.getCount());
	}
}
