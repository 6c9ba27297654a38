package org.obtebex.mobile;

import org.apache.commons.threadpool.ThreadPool;

/**
 * The framework's application: it holds the thread pool that menu and dialog tasks run on.
 */
public abstract class Application {

	private final ThreadPool threadPool;

	protected Application(ThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}
}
