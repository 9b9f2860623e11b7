package com.rd.yunfu.util;

/**
 * future侦听器类。
 *
 * @param <T> 任务结果的类型。
 */
public interface FutureListener<T> {
	/**
	 * 当future完成时，调用此回调。
	 *
	 * @param future 完成的future。
	 */
	public void onFutureDone(Future<T> future);
}
