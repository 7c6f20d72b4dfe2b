package com.hp.uca.expert.vp.common.testmaterial;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmHelper;
import com.hp.uca.expert.testmaterial.AlarmListener;

/**
 * Minimal AlarmListener implementation that allows testing alarms receptions. This version requires a
 * custom field matching to listen alarms.
 */
public final class ProblemAlarmListener extends AlarmListener {
	/**
	 * Default field read when only a fragment is given to the constructor.
	 */
	private String		userTextField			= "userText";
	private String		userTextFragment	= null;

	/**
	 * Creates a ProblemAlarmListener object
	 */
	public ProblemAlarmListener(String userTextField, String userTextFragment) {
		super(null);
		this.userTextField = userTextField;
		this.userTextFragment = userTextFragment;
	}

	/**
	 * Creates a ProblemAlarmListener
	 * 
	 * @param userTextFragment - the message that must be contained in the event userText
	 */
	public ProblemAlarmListener(String userTextFragment) {
		super(null);
		this.userTextFragment = userTextFragment;
	}

	@Override
	protected boolean isMatchingInsertedEvent(Alarm a) {
		// Once the inherited inserted flag is set, no further alarm matches.
		if (!inserted) {
			final String customFieldAlarm = a.getCustomFieldValue(userTextField);
			// A missing field never matches; an empty fragment matches any present value, and a
			// null fragment makes contains throw NullPointerException.
			return customFieldAlarm != null && customFieldAlarm.contains(userTextFragment);
		}
		return false;
	}

	@Override
	public String getDisplayName() {
		// Without an eventId the name is field and fragment, e.g. "userText=link down".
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
