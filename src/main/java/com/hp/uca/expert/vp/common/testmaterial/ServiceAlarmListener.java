/*
 * Test listener that matches an alarm when a named custom field (default "userText") contains a
 * given text fragment, overriding AlarmListener hooks with the inherited inserted flag and
 * eventId. A match is only possible while inserted is false.
 */
package com.hp.uca.expert.vp.common.testmaterial;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmHelper;
import com.hp.uca.expert.testmaterial.AlarmListener;

/**
 * Alarm listener that detects alarms whose custom field contains a given text
 */
public final class ServiceAlarmListener extends AlarmListener {
	private String		userTextField			= "userText";
	private String		userTextFragment	= null;

	/**
	 * Creates a ServiceAlarmListener object
	 */
	public ServiceAlarmListener(String userTextField, String userTextFragment) {
		super(null);
		this.userTextField = userTextField;
		this.userTextFragment = userTextFragment;
	}

	/**
	 * Creates a ServiceAlarmListener
	 */
	public ServiceAlarmListener(String userTextFragment) {
		// The field name keeps its default "userText".
		super(null);
		this.userTextFragment = userTextFragment;
	}

	@Override
	protected boolean isMatchingInsertedEvent(Alarm a) {
		// Once inserted is true, no alarm matches.
		boolean ret = !inserted;
		if (ret) {
			final String customFieldAlarm = a.getCustomFieldValue(userTextField);
			// A missing field gives false; field text "link down on port 3" matches fragment "link
			// down".
			ret = customFieldAlarm != null && customFieldAlarm.contains(userTextFragment);
		}
		return ret;
	}

	@Override
	public String getDisplayName() {
		// Without an eventId this yields, for example, "userText=link down".
		return (eventId != null) ? eventId : userTextField + "=" + userTextFragment;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(super.toString());
		AlarmHelper.addFormatedItem(b, userTextField, userTextFragment);
		return b.toString();
	}
}
