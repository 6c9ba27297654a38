/*
 * Stand-in for Apache Commons ThreadPool (a commons sandbox component that never had a release):
 * the framework only calls invokeLater, which here hands the task to a fixed pool of daemon
 * threads.
 */
package org.apache.commons.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {

	private final ExecutorService executor;

	public ThreadPool(int numberOfThreads) {
		executor = Executors.newFixedThreadPool(numberOfThreads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable task) {
				Thread thread = new Thread(task, "ThreadPool");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public void invokeLater(Runnable task) {
		executor.execute(task);
	}
}
