package com.rd.yunfu.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: /app/index.html answers the banner pictures (served by the stand-in) and the two
 * featured products of the store, as HomePageFrag shows them (banner_list, recommed_dao, index_dao).
 */
public class HomeModule implements Module {
	/** Banners in the order HomePageFrag handles taps: booking, credit application, insurance. */
	private static final int[] BANNER_COLOURS = { 0xe8541e, 0x2f7fd0, 0x3aa856 };
	private final List<String> banners = new ArrayList<String>();

	@Override
	public void register(final StubServer s) {
		for (int i = 0; i < BANNER_COLOURS.length; i++) {
			String path = "/upload/banner/" + (i + 1) + ".png";
			s.putFile(path, Png.make(320, 120, BANNER_COLOURS[i], 0xffffff), "image/png");
			banners.add(path);
		}
		// empty form
		s.route("/app/index.html", false, new Handler() {
			@Override
			public Reply handle(Request r) {
				long now = s.now();
				List<String> urls = new ArrayList<String>();
				for (String path : banners) {
					urls.add(s.url(path));
				}
				Reply reply = Reply.ok("成功").with("banner_list", urls);
				Product recommend = s.products().featured("recommend", now);
				if (recommend != null) {
					reply.with("recommed_dao", recommend.toFirmly(now));
				}
				Product index = s.products().featured("index", now);
				if (index != null) {
					reply.with("index_dao", index.toFirmly(now));
				}
				return reply;
			}
		});
	}
}
