package m.org.apache.log4j;

import org.slf4j.LoggerFactory;

/**
 * The framework's log4j-style logger; it hands each message on to slf4j.
 */
public class Logger {

	private final org.slf4j.Logger logger;

	private Logger(Class<?> type) {
		logger = LoggerFactory.getLogger(type);
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
