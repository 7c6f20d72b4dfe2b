package com.hp.uca.expert.vp.common.actions.temip;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmStateChange;
import com.hp.uca.expert.alarm.AlarmUpdater;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.common.actions.CommonFactory;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to simulate trouble ticketing call backs.<br />
 * The call backs role is to modify alarm content, most important field name is problem information:
 * it emulates the work of the feedback alarm usually used for this purpose.<br />
 * 
 * Note: should only be used for engine testing purpose.
 *
 */
public class TeMIPTroubleTicketActionsFactoryCallbacks {

	private static final Logger LOG = LoggerFactory.getLogger(TeMIPTroubleTicketActionsFactoryCallbacks.class);

	/**
	 * This method is only used as a callback for the trouble ticket create command on UCA alarm
	 * (base) mediation scenario.<br /> 
	 * The goal is to allow testing of the connector scenario without having to setup all the chain
	 * to a real TeMIP server.<br />
	 * It is not to be used for a production product.
	 */
	public static void createTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action, Alarm referenceAlarm,
			GroupBase group, Collection<Alarm> alarmsToAssociate) {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "createTroubleTicketCallbackForTest()");
		}
		String alarmId = null;
		if (TeMIPActionsFactory.matchesTemipAlarmFormatIdentifier(referenceAlarm.getIdentifier())) {
			String[] s = referenceAlarm.getIdentifier().split(" ");
			// The token is taken only when the identifier matches the TeMIP format, so the split
			// is expected to have at least ALARM_OBJECT_CLASS_POSITION + 1 parts.
			alarmId = s[TeMIPActionsFactory.ALARM_OBJECT_CLASS_POSITION];
		} else {
			// The counter is static, so every create call across the JVM takes the next value and
			// values are never reused or reset; it is used only when the identifier does not match
			// the TeMIP format.
			alarmId = String.valueOf(dummyIdentifier++);
		}
		// Example: an entityName entry of "ops" and alarmId "42" give "[ ops Case FAKE42 ]".
		// Without entityName the leading space stays: "[  Case FAKE42 ]". Each further entityName
		// entry is prepended, so the last one ends up leftmost.
		String newTTIdentifer = ' ' + "Case FAKE" + alarmId;
		List<ActionRequest.Command.Entry> entries = action
				.getCommand().getEntry();
		for (ActionRequest.Command.Entry entry : entries) {
			if (entry.getKey().equals("entityName")) {
				newTTIdentifer = entry.getValue() + newTTIdentifer;
			}
		}		
		List<Alarm> alarmList = new ArrayList<Alarm>();
		alarmList.add(CommonFactory.getSelectedAlarm(group));
		alarmList.addAll(alarmsToAssociate);

		newTTIdentifer = "[ " + newTTIdentifer + " ]";
		AlarmStateChange alarmStateChange = null;
		List<AttributeChange> attributeChanges = null;
		AttributeChange attributeChange = null;
		// Only alarms whose non-null source identifier equals the selected alarm's get an event;
		// others in alarmsToAssociate are skipped. The selected alarm is listed first, so if it is
		// also in alarmsToAssociate it gets two events.
		for(Alarm alarmToHandle : alarmList) {
			if(alarmToHandle.getSourceIdentifier() != null && 
					alarmToHandle.getSourceIdentifier().equals(
							CommonFactory.getSelectedAlarm(group).getSourceIdentifier())){
				alarmStateChange = new AlarmStateChange();
				AlarmUpdater.replaceAllFields(alarmToHandle, alarmStateChange);
				// The change list is fetched after replaceAllFields has filled the state change,
				// and the two attribute changes are appended to it.
				attributeChanges = alarmStateChange.getAttributeChanges().getAttributeChange();
				if (alarmStateChange != null) {
					attributeChange = new AttributeChange();
					attributeChange.setOldValue(alarmToHandle.getProblemState().toString()); 
					attributeChange.setName("problemState");
					attributeChange.setNewValue(ProblemState.HANDLED.toString());
					attributeChanges.add(attributeChange);

					attributeChange = new AttributeChange(); 
					attributeChange.setOldValue(alarmToHandle.getProblemInformation());
					attributeChange.setName("problemInformation");
					attributeChange.setNewValue(newTTIdentifer);
					attributeChanges.add(attributeChange);
				}

				// The alarm object itself is never modified here; the old values are read from it
				// and the new ones only take effect once the dispatcher processes the enqueued
				// change.
				Bootstrap.getInstance().getDispatcher().enqueueEvent(alarmStateChange);
			}
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "createTroubleTicketCallbackForTest()", newTTIdentifer);
		}
	}

	/**
	 * This method is only used as a callback for association trouble ticket commands on UCA alarm
	 * (base) mediation scenario.<br /> 
	 * The goal is to allow testing of the connector scenario without having to setup all the chain
	 * to a real TeMIP server.<br />
	 * It is not to be used for a production product.
	 */
	public static void associateTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			Collection<Alarm> alarmsToAssociate, String troubleTicketIdentifer, GroupBase group) {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "associateTroubleTicketCallbackForTest()");
		}
		AlarmStateChange alarmStateChange = null;
		List<AttributeChange> attributeChanges = null;
		AttributeChange attributeChange = null;

		Alarm masterAlarm = CommonFactory.getSelectedAlarm(group);

		for(Alarm alarmToHandle : alarmsToAssociate) {
			// Unlike create and dissociate, a null selected alarm does not filter anything: every
			// alarm with a non-null source identifier is marked handled.
			if(alarmToHandle.getSourceIdentifier() != null && 
					(masterAlarm == null || 
							alarmToHandle.getSourceIdentifier().equals(masterAlarm.getSourceIdentifier()))) {
				alarmStateChange = new AlarmStateChange();
				AlarmUpdater.replaceAllFields(alarmToHandle, alarmStateChange);
				attributeChanges = alarmStateChange.getAttributeChanges().getAttributeChange();
				if (alarmStateChange != null) {
					attributeChange = new AttributeChange();
					attributeChange.setOldValue(alarmToHandle.getProblemState().toString());
					attributeChange.setName("problemState");
					attributeChange.setNewValue(ProblemState.HANDLED.toString());
					attributeChanges.add(attributeChange);

					attributeChange = new AttributeChange();
					attributeChange.setOldValue(alarmToHandle.getProblemInformation());
					attributeChange.setName("problemInformation");
					attributeChange.setNewValue("[ " + troubleTicketIdentifer + " ]");
					attributeChanges.add(attributeChange);
				}
				Bootstrap.getInstance().getDispatcher().enqueueEvent(alarmStateChange);
			}
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "associateTroubleTicketCallbackForTest()", troubleTicketIdentifer);
		}
	}

	/**
	 * This method is only used as a callback for dissociation trouble ticket commands on UCA alarm
	 * (base) mediation scenario.<br /> 
	 * The goal is to allow testing of the connector scenario without having to setup all the chain
	 * to a real TeMIP server.<br />
	 * It is not to be used for a production product.
	 */
	public static void dissociateTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			Collection<Alarm> alarmsToDissociate, String troubleTicketIdentifer, GroupBase group) {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "dissociateTroubleTicketCallbackForTest()");
		}
		AlarmStateChange alarmStateChange = null;
		List<AttributeChange> attributeChanges = null;
		AttributeChange attributeChange = null;

		for(Alarm alarmToHandle : alarmsToDissociate) {
			if(alarmToHandle.getSourceIdentifier() != null && 
					alarmToHandle.getSourceIdentifier().equals(
							CommonFactory.getSelectedAlarm(group).getSourceIdentifier())){
				alarmStateChange = new AlarmStateChange();
				AlarmUpdater.replaceAllFields(alarmToHandle, alarmStateChange);
				attributeChanges = alarmStateChange.getAttributeChanges().getAttributeChange();
				if (alarmStateChange != null) {
					attributeChange = new AttributeChange();
					attributeChange.setOldValue(alarmToHandle.getProblemState().toString());
					attributeChange.setName("problemState");
					attributeChange.setNewValue(ProblemState.NOT_HANDLED.toString());
					attributeChanges.add(attributeChange);

					attributeChange = new AttributeChange();
					attributeChange.setOldValue(alarmToHandle.getProblemInformation());
					attributeChange.setName("problemInformation");
					// Dissociation clears problemInformation to an empty string and sets
					// problemState to NOT_HANDLED.
					attributeChange.setNewValue("");
					attributeChanges.add(attributeChange);
				}
				Bootstrap.getInstance().getDispatcher().enqueueEvent(alarmStateChange);
			}
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "dissociateTroubleTicketCallbackForTest()", troubleTicketIdentifer);
		}
	}

	/**
	 * This method is only used as a callback for the trouble ticket close command on UCA alarm
	 * (base) mediation scenario.<br /> 
	 * The goal is to allow testing of the connector scenario without having to setup all the chain
	 * to a real TeMIP server.<br />
	 * It is not to be used for a production product.
	 */
	public static void closeTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			String troubleTicketIdentifer, GroupBase group) {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "closeTroubleTicketCallbackForTest()");
		}
		// Closing touches only the selected alarm and only its problemState; problemInformation
		// keeps the ticket text, and troubleTicketIdentifer appears only in the trace.
		Alarm alarm = CommonFactory.getSelectedAlarm(group);
		AlarmStateChange alarmStateChange= new AlarmStateChange();
		AlarmUpdater.replaceAllFields(alarm, alarmStateChange);

		AttributeChange attributeChange = new AttributeChange();
		attributeChange.setOldValue(alarm.getProblemState().toString());
		attributeChange.setName("problemState");
		attributeChange.setNewValue(ProblemState.CLOSED.toString());
		alarmStateChange.getAttributeChanges().getAttributeChange().add(attributeChange);

		Bootstrap.getInstance().getDispatcher().enqueueEvent(alarmStateChange);

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "closeTroubleTicketCallbackForTest()", troubleTicketIdentifer);
		}
	}
	
    private static final int DEFAULT_TT_IDENTIFIER = 666665;
    /**
     * Shared by all create calls.
     */
    private static int dummyIdentifier = DEFAULT_TT_IDENTIFIER;

    /**
     * Ensures no instantiation is made.
     */
    protected TeMIPTroubleTicketActionsFactoryCallbacks() {}

}
