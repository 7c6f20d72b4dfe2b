/*
 * Static callbacks that CommonFactory.createAndSetCallback attaches to TeMIP actions, chosen by
 * method name and by arguments matching in count and type (a null argument matches any type).
 * Outside test mode they only trace their arguments. In test mode the "ForTest" twin is used where
 * one exists: here only handleAlarm and createAlarm have one. Those twins build the event TeMIP
 * would return and put it on the Bootstrap dispatcher instead of changing the alarm. The test
 * counter and the create delay are static and shared by every call.
 */
package com.hp.uca.expert.vp.common.actions.temip;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmStateChange;
import com.hp.uca.expert.alarm.AlarmUpdater;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callbacks of the TeMIP actions: they trace the answer of TeMIP to each directive.<br />
 * The {@code ForTest} callbacks simulate the work of TeMIP so that a value pack can be tested without
 * a TeMIP server; they are not to be used for a production product.
 */
public class TeMIPActionsFactoryCallbacks {

	private static final Logger LOG = LoggerFactory.getLogger(TeMIPActionsFactoryCallbacks.class);

	/** Identifier of the next alarm object created in test */
	private static final AtomicLong dummyAlarmObject = new AtomicLong();

	/** Delay before TeMIP creates an alarm in test, in milliseconds */
	private static long createDelayForTest = 0L;

	/**
	 * Ensures no instantiation is made.
	 */
	protected TeMIPActionsFactoryCallbacks() {}

	/**
	 * Applies to every later createAlarmCallbackForTest; Thread.sleep throws
	 * IllegalArgumentException for a negative delay.
	 */
	public static void setCreateDelayForTest(long delay) {
		createDelayForTest = delay;
	}

	/**
	 * Formats only when trace is enabled; a null action or identifier appears as "null".
	 */
	private static void trace(String callback, Action action, String alarmIdentifier) {
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, callback, String.format("action = (%s), alarm = %s", action, alarmIdentifier));
		}
	}

	/**
	 * These callbacks call alarm.getIdentifier() directly, so a null alarm throws inside
	 * Method.invoke and createAndSetCallback logs the failure instead of rethrowing it.
	 */
	public static void terminateAlarmCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("terminateAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void handleAlarmCallback(Scenario scenario, Action action, Alarm alarm, String troubleTicketIdentifer) {
		trace("handleAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void releaseAlarmCallback(Scenario scenario, Action action, Alarm alarm, String troubleTicketIdentifer) {
		trace("releaseAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void closeAlarmCallback(Scenario scenario, Action action, Alarm alarm, String troubleTicketIdentifer) {
		trace("closeAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void clearAlarmCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("clearAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void acknowledgeAlarmCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("acknowledgeAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void unacknowledgeAlarmCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("unacknowledgeAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void associateAlarmsForHistoryNavigationCallback(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action, Alarm selectedAlarm, Collection<Alarm> children) {
		trace("associateAlarmsForHistoryNavigationCallback()", action, selectedAlarm.getIdentifier());
	}

	/**
	 * Has no parameters, so it can only match an action created with no callback arguments.
	 */
	public static void dissociateAlarmsForHistoryNavigationCallback() {
		trace("dissociateAlarmsForHistoryNavigationCallback()", null, null);
	}

	public static void setHistoryNavigationCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("setHistoryNavigationCallback()", action, alarm.getIdentifier());
	}

	public static void createAlarmCallback(Scenario scenario, CommonActionInterface problemOrPropagation,
			Action action, Event referenceEvent, String ocName, TeMIPActionsFactory factory) {
		// Unlike the other callbacks, this one also accepts a null reference event.
		trace("createAlarmCallback()", action, (referenceEvent == null) ? null : referenceEvent.getIdentifier());
	}

	public static void deleteAlarmCallback(Scenario scenario, Action action, Alarm alarm) {
		trace("deleteAlarmCallback()", action, alarm.getIdentifier());
	}

	public static void updateAlarmCallback(Scenario scenario, Action action, Alarm alarm, TeMIPActionsFactory factory) {
		trace("updateAlarmCallback()", action, alarm.getIdentifier());
	}

	/**
	 * Simulates TeMIP handling the alarm: the alarm becomes HANDLED with the trouble ticket in its problem
	 * information.
	 */
	public static void handleAlarmCallbackForTest(Scenario scenario, Action action, Alarm alarm,
			String troubleTicketIdentifer) {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "handleAlarmCallbackForTest()", alarm.getIdentifier());
		}
		AlarmStateChange alarmStateChange = new AlarmStateChange();
		// The state change is built from the alarm through replaceAllFields before the two
		// attribute changes are appended to its list.
		AlarmUpdater.replaceAllFields(alarm, alarmStateChange);
		List<AttributeChange> attributeChanges = alarmStateChange.getAttributeChanges().getAttributeChange();

		AttributeChange attributeChange = new AttributeChange();
		// String.valueOf turns a null problem state into "null" instead of throwing.
		attributeChange.setOldValue(String.valueOf(alarm.getProblemState()));
		attributeChange.setName("problemState");
		attributeChange.setNewValue(ProblemState.HANDLED.toString());
		attributeChanges.add(attributeChange);

		attributeChange = new AttributeChange();
		// The old value is the current problem information, which may be null.
		attributeChange.setOldValue(alarm.getProblemInformation());
		attributeChange.setName("problemInformation");
		attributeChange.setNewValue(troubleTicketIdentifer);
		attributeChanges.add(attributeChange);

		// Only the event is enqueued; the alarm object passed in is left unchanged here.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(alarmStateChange);

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "handleAlarmCallbackForTest()", troubleTicketIdentifer);
		}
	}

	/**
	 * Simulates TeMIP creating the alarm after the configured delay: the new alarm object of the directive's
	 * operation context carries the attributes of the CREATE directive under the internal names (the factory's
	 * mapping read backwards), the user text under the recognition attribute, and comes back from the factory's
	 * action group.
	 */
	public static void createAlarmCallbackForTest(Scenario scenario, CommonActionInterface problemOrPropagation,
			Action action, Event referenceEvent, String ocName, TeMIPActionsFactory factory) throws InterruptedException {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "createAlarmCallbackForTest()", ocName);
		}
		// An interrupt ends the callback before the alarm is built; the InterruptedException
		// reaches Method.invoke and is logged by createAndSetCallback.
		Thread.sleep(createDelayForTest);

		Alarm alarm = new Alarm();
		// The alarm comes back from the factory's action group, for example "TeMIP".
		alarm.setSourceIdentifier(factory.getName());
		for (ActionRequest.Command.Entry entry : action.getCommand().getEntry()) {
			// Reads the mapping backwards, so the command key "Site_Name" becomes "site" and lands
			// in the default branch as the "site" custom field.
			String name = factory.getAttributesMapper().getInternalAttribute(entry.getKey());
			// Stores the creation key under the recognition attribute. When no creation attribute
			// is configured the getter returns the recognition attribute itself, and the rename
			// changes nothing.
			if (name.equals(factory.getAttributeUsedForKeyPbAlarmCreation())) {
				name = factory.getAttributeUsedForKeyDuringRecognition();
			}
			switch (name) {
			case "entityName":
				// For a value in TeMIP alarm form, the element at OPERATION_CONTEXT_CLASS_POSITION
				// of the space-split value is used; otherwise the whole value is. The counter adds
				// 1, 2, 3 and so on, so each created identifier differs. Without an entityName
				// command the alarm keeps no identifier.
				String[] entity = entry.getValue().split(" ");
				alarm.setIdentifier(String.format(TeMIPActionsFactory.AO_ENTITY_FORMAT,
						TeMIPActionsFactory.matchesTemipAlarmFormatIdentifier(entry.getValue())
								? entity[TeMIPActionsFactory.OPERATION_CONTEXT_CLASS_POSITION] : entry.getValue(),
						dummyAlarmObject.incrementAndGet()));
				break;
			case "perceivedSeverity":
				// valueOf throws IllegalArgumentException for a name that is not a constant; the
				// same applies to the alarm type below.
				alarm.setPerceivedSeverity(PerceivedSeverity.valueOf(entry.getValue()));
				break;
			case "Alarm_Type":
				alarm.setAlarmType(AlarmType.valueOf(entry.getValue()));
				break;
			case "Probable_Cause":
				alarm.setProbableCause(entry.getValue());
				break;
			case "Managed_Object":
				alarm.setOriginatingManagedEntity(entry.getValue());
				break;
			case "additionalText":
				alarm.setAdditionalText(entry.getValue());
				break;
			case "eventTime":
				// parseLong throws NumberFormatException when the value is not a decimal long.
				alarm.setEventTime(Long.parseLong(entry.getValue()));
				break;
			// The directive name is not carried over to the alarm.
			case "directiveName":
				break;
			default:
				alarm.setCustomFieldValue(name, entry.getValue());
			}
		}
		// The alarm is only enqueued, so it reaches the scenario through the dispatcher rather
		// than from this call.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(alarm);

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "createAlarmCallbackForTest()", alarm.getIdentifier());
		}
	}
}
