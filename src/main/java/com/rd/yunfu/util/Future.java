package com.rd.yunfu.util;

/**
 * 异步任务的结果。
 *
 * @param <T> 任务结果的类型。
 */
public interface Future<T> {
	/**
	 * 等待任务结束并返回其结果；任务失败或被取消时返回 null。
	 */
	public T get();
}
