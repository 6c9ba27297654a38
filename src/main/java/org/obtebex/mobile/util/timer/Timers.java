package org.obtebex.mobile.util.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared daemon timer for delayed tasks.
 */
public class Timers {

	private static final Timer timer = new Timer("Timers", true);

	public static void schedule(TimerTask task, long delay) {
		timer.schedule(task, delay);
	}
}
