package com.rd.yunfu.stub;

import java.util.Map;

/** Answers one path: the returned map is sent as the JSON reply. */
public interface Handler {
	Map<String, Object> handle(Request r);
}
