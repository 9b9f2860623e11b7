package com.rd.yunfu.stub;

/**
 * One area of the stand-in backend (sign-in, home page, account, ...). A module keeps the state of
 * its area in its own fields and adds its paths with {@link StubServer#route}. Modules are listed
 * in {@link StubServer#modules()}.
 */
public interface Module {
	void register(StubServer s);
}
