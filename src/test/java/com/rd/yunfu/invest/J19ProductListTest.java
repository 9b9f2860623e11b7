/*
 * For each of categories 1 to 3, opens InvestAct and compares its rows with the server's product
 * list of that kind. Pages hold ten rows. When a kind has more than ten products, one pull loads
 * the rest, and another pull past the end shows a toast and keeps the rows. A second test checks
 * that a failed load leaves the list empty.
 */
package com.rd.yunfu.invest;

import static com.rd.yunfu.TestApp.waitUntil;
import static com.rd.yunfu.TestApp.pull;
import static com.rd.yunfu.TestApp.rows;
import static com.rd.yunfu.TestApp.rowsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.InvestAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J19: each category lists the stand-in's products of its kind, ten a page; past the last page the rows stay. */
@RunWith(RobolectricTestRunner.class)
public class J19ProductListTest {

	@Test
	public void eachCategoryListsItsProductsPageByPage() throws Exception {
		for (int style = 1; style <= 3; style++) {
			final List<Product> kind = TestApp.server().products().list(style);
			InvestAct a = Robolectric.buildActivity(InvestAct.class, new Intent().putExtra("STYLE", style)).setup().get();
			final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list_view);
			// The first page holds at most ten rows. For example, 14 products show 10 first.
			waitUntil(() -> rows(list).getCount() == Math.min(10, kind.size()));
			if (kind.size() > 10) {
				pull(list, true);
				// With 14 products the second page brings the count to 14.
				waitUntil(() -> rows(list).getCount() == kind.size());
				pull(list, true);
				TestApp.waitForToast("已无更多数据");
				// A pull past the last page must not drop or duplicate rows.
				assertEquals(kind.size(), rows(list).getCount());
			}
			String text = rowsText(list);
			for (Product p : kind) {
				// Each product's name must be followed directly by its rate, as "name\napr%".
				assertTrue(p.name, text.contains(p.name + "\n" + p.apr + "%"));
			}
		}
	}

	@Test
	public void aListLostOnTheNetworkStaysEmpty() throws Exception {
		// The server is fetched before going offline, and fetched again in finally.
		TestApp.server();
		TestApp.offline();
		try {
			InvestAct a = Robolectric.buildActivity(InvestAct.class, new Intent().putExtra("STYLE", 1)).setup().get();
			TestApp.waitForToast("网络请求失败，请稍后再试");
			TestApp.settle();
			// A failed first load must leave no rows.
			assertEquals(0, rows((PullToRefreshListView) a.findViewById(R.id.list_view)).getCount());
		} finally {
			TestApp.server();
		}
	}
}
