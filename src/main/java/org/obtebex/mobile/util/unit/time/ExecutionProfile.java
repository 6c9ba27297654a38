/*
 * Measures how long named steps take: a start call stores the current wall-clock millisecond under
 * the step name, and the matching end call takes it out and logs the elapsed time with the
 * profile's name.
 */
package org.obtebex.mobile.util.unit.time;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times named steps and logs how long each took.
 */
public class ExecutionProfile {

	private static final Logger log = LoggerFactory.getLogger(ExecutionProfile.class);

	private final String name;
	private final Map<String, Long> starts = new HashMap<String, Long>();

	public ExecutionProfile(String name) {
		this.name = name;
	}

	public void startExecutionProfile(String step) {
		starts.put(step, System.currentTimeMillis());
	}

	public void endExecutionProfile(String step) {
		// Removing the start time means a second end for the same step, or an end with no start,
		// logs nothing.
		Long start = starts.remove(step);
		if (start != null) {
			log.info("{}: {} took {} ms", name, step, System.currentTimeMillis() - start);
		}
	}
}
