package com.hp.uca.expert.vp.common.util;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class checks and converts the values of tags.
 */
public class TagChecker {

	private static final Logger LOG = LoggerFactory.getLogger(TagChecker.class);

	/** A delay: a number of milliseconds, or a number followed by its unit (ms, s, m, h or d) */
	private static final Pattern DELAY_PATTERN = Pattern.compile("\\s*(\\d+)\\s*(ms|s|m|h|d)?\\s*");

	private TagChecker() {}

	/**
	 * @return true when the value is null, empty or blank
	 */
	public static boolean isEmpty(String value) {
		return (value == null) || value.trim().isEmpty();
	}

	/**
	 * Converts a delay tag value into milliseconds.
	 *
	 * @param value a number of milliseconds, or a number followed by ms, s, m, h or d (for instance "30s")
	 * @return the delay in milliseconds, or <b>null</b> when the value is empty or invalid
	 */
	public static Long extractDelayFromTagInMs(String value) {
		if (isEmpty(value)) {
			return null;
		}
		// matches() needs the whole value to fit, so spaces around the number and unit pass but
		// any other text is rejected.
		Matcher matcher = DELAY_PATTERN.matcher(value);
		if (!matcher.matches()) {
			LOG.info("Delay tag ignored. Invalid value: " + value);
			return null;
		}
		// Digits only, so no sign; a number beyond the long range makes parseLong throw
		// NumberFormatException.
		long delay = Long.parseLong(matcher.group(1));
		String unit = matcher.group(2);
		if (unit == null || unit.equals("ms")) {
			return delay;
		}
		// For example "30s" gives 30000 and "2h" gives 7200000; toMillis saturates at
		// Long.MAX_VALUE instead of overflowing.
		switch (unit) {
		case "s":
			return TimeUnit.SECONDS.toMillis(delay);
		case "m":
			return TimeUnit.MINUTES.toMillis(delay);
		case "h":
			return TimeUnit.HOURS.toMillis(delay);
		// Only "d" reaches here, as the pattern allows no other unit.
		default:
			return TimeUnit.DAYS.toMillis(delay);
		}
	}
}
