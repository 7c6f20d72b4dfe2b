package com.hp.uca.expert.vp.common.services;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;

/**
 * Incident Management tools for marking alarms for refresh
 *
 */
public class ImServiceRefresh {
	
	/*--------------------------------------------------------------------------------------
	 * Constants used in VarField of alarms
	 *-------------------------------------------------------------------------------------*/	
	public static final String NEED_REFRESH = "NeedRefresh";
	public static final String MASTER_OF_GROUP = "masterOfGroup";

	
	private ImServiceRefresh() {};

	/**
	 * Mark an alarm for refresh and update it in the scenario session.
	 * @param a the alarm to refresh
	 * @param s the vp scenario
	 * @param g the group the alarm belongs to
	 */
	public static void markForRefresh(Alarm a, Scenario s, GroupBase g) {
		// Both var entries are set before the session update, so the session sees the alarm
		// already flagged and linked to its group.
		a.getVar().put(NEED_REFRESH, Boolean.TRUE);
		a.getVar().put(MASTER_OF_GROUP, g);
		s.getSession().update(a);
	}
	
}
