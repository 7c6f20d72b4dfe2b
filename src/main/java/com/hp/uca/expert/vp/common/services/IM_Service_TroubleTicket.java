package com.hp.uca.expert.vp.common.services;

import com.hp.uca.expert.alarm.Alarm;

/**
 *
 * Contains the trouble ticket tools shared among all Incident Management SSF
 **/
public class IM_Service_TroubleTicket {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private IM_Service_TroubleTicket() {}

	/**
	 * Computes how a trouble ticket refers to one of its related alarms.
	 * @param alarm the related alarm
	 * @return the reference of the alarm in the trouble ticket: its identifier
	 */
	public static String computeRelatedAlarm(Alarm alarm) {
		// A null alarm throws NullPointerException here.
		return alarm.getIdentifier();
	}
}
