package com.rd.yunfu.util;

/**
 * 异步任务的结果。
 *
 * @param <T> 任务结果的类型。
 */
public interface Future<T> {
	/**
	 * 返回任务的结果；任务失败时返回 null。
	 */
	public T get();
}
