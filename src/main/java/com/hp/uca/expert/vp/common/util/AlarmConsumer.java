package com.hp.uca.expert.vp.common.util;

import com.hp.uca.expert.alarm.Alarm;

/**
 * An operation on an alarm that takes one more argument.
 *
 * @param <T> the type of the argument
 */
@FunctionalInterface
public interface AlarmConsumer<T> {

	/**
	 * Like BiConsumer, with the first argument fixed to an Alarm.
	 */
	void accept(Alarm alarm, T arg);
}
