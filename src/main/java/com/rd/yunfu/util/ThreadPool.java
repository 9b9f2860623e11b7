/*
 * Runs Job objects on at most four daemon worker threads, queued without limit. Each task is
 * wrapped in a Worker, which is both the Runnable given to the executor and the Future returned to
 * the caller. When the job ends, the same worker thread hands that Worker to the listener.
 * removeAllTask empties only the queue.
 */
package com.rd.yunfu.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import android.util.Log;

/**
 * 全局线程池。submit 把任务放到工作线程上执行，任务结束后在同一个工作线程上把 Future 交给侦听器，
 * 侦听器需要自己切回 UI 线程。
 */
public class ThreadPool {
	private static final String TAG = "ThreadPool";
	private static final int POOL_SIZE = 4;

	/** 一个可以在线程池中执行的任务。 */
	public interface Job<T> {
		public T run();
	}

	private final ThreadPoolExecutor mExecutor;

	public ThreadPool() {
		mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger();

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "thread-pool-" + mCount.incrementAndGet());
						// Daemon threads do not keep the JVM alive when only pool threads remain.
						t.setDaemon(true);
						return t;
					}
				});
		// Core threads may also die after 10 s idle, so an idle pool holds no threads.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
		Worker<T> w = new Worker<T>(job, listener);
		mExecutor.execute(w);
		return w;
	}

	/**
	 * 丢弃还在排队的任务（它们的侦听器不会再被调用）；正在执行的任务照常完成。
	 */
	public void removeAllTask() {
		mExecutor.getQueue().clear();
	}

	private static class Worker<T> implements Runnable, Future<T> {
		private final Job<T> mJob;
		private final FutureListener<T> mListener;
		private T mResult;

		Worker(Job<T> job, FutureListener<T> listener) {
			mJob = job;
			mListener = listener;
		}

		@Override
		public void run() {
			// A throwing job is only logged; the listener still runs, and get then returns null
			// because mResult was never set.
			try {
				mResult = mJob.run();
			} catch (Throwable ex) {
				Log.w(TAG, "Exception in running a job", ex);
			}
			if (mListener != null) {
				mListener.onFutureDone(this);
			}
		}

		/** 侦听器在任务结束后才被调用，此时结果已经设好。 */
		@Override
		public T get() {
			return mResult;
		}
	}
}
