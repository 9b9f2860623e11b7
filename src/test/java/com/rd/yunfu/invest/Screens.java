package com.rd.yunfu.invest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** What the investing tests share: list rows, pulling a list, the next screen. */
final class Screens {
	private Screens() {
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of every row, as its adapter draws it. */
	static String rowsText(PullToRefreshListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = rows(list);
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(TestApp.text(a.getView(i, null, list.getRefreshableView())));
		}
		return sb.toString();
	}

	/** Pulls the list up (more) or down (refresh), as the finger would. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** The screen from started next, checked to be a type, created the way the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
