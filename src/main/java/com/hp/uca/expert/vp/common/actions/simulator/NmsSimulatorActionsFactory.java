/*
 * Turns alarm operations into commands on a mediation Action for an NMS simulator, and returns
 * that same Action for the caller to send on. Most per-alarm operations add a flowName taken from
 * the alarm's source identifier and the alarm identifier, plus a trouble ticket or the caller's
 * key/value pairs where the operation has them. Alarm creation is not built here: it is forwarded
 * to another SupportedActions found by name, and computeStrings can replace that name from
 * configuration, so it must run first for a configured target to apply. History navigation writes
 * a navigation key, grouping keys (also stored on the alarm) and group counters, while
 * parent/child association only logs and returns null. A static list of written alarms is shared
 * by all instances and created on first access.
 */
package com.hp.uca.expert.vp.common.actions.simulator;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.PropagationQualifier;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.common.actions.GroupingKeys;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.ActionsAware;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.interfaces.CommonActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.common.services.IM_Service_InternalAlarm;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;
import com.hp.umb.adapter.utilities.SourceIdentifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common actions for NMS Simulator systems
 */

public class NmsSimulatorActionsFactory extends GroupingKeys implements SupportedActions {
	
	private static final Logger LOG = LoggerFactory.getLogger(NmsSimulatorActionsFactory.class);
	
	/**
	 * Shared by every instance because it is static; it is only created lazily in
	 * getWrittenAlarms, and nothing else in this class reads or fills it.
	 */
	private static List<AlarmBaseInterface> writtenAlarms = null; 

	/**
	 * Key searched for in the configured strings by computeStrings; its value replaces
	 * createAlarmTargetAction.
	 */
	public static final String CREATE_ALARM_TARGET_ACTION_KEYWORD = "createAlarmTargetAction";
	
	/**
	 * Mapped onto itself in the constructor, so this attribute keeps the same name after mapping.
	 */
	private static final String DEFAULT_PB_ALARM_CREATION_FIELD = "userText";
	
	/**
	 * Used as the recognition attribute; setHistoryNavigation reads it back to decide whether a
	 * propagation alarm was made by the topology state propagator.
	 */
	public static final String DEFAULT_RECOGNITION_FIELD = "userText";
	
	/**
	 * Name looked up in the problem's or propagation's supported actions when no
	 * createAlarmTargetAction string is configured.
	 */
	private static final String DEFAULT_CREATE_ALARM_TARGET_ACTION = "UCA-EBC";
	
	/**
	 * Command keys for the four group counters that setHistoryNavigation adds whenever it finds a
	 * problem or propagation group for the alarm.
	 */
	private static final String NUMBER_OF_TOTAL_ALARMS_KEY = "numberOfTotalAlarms";
	private static final String NUMBER_OF_OUTSTANDING_ALARMS_KEY = "numberOfOutstandingAlarms";
	private static final String NUMBER_OF_CLEARED_ALARMS_KEY = "numberOfClearedAlarms";
	private static final String NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY = "numberOfAcknowledgedAlarms";

	/**
	 * Per-instance target for createAlarm; starts at the default and only changes when
	 * computeStrings finds the configured key.
	 */
	private String createAlarmTargetAction = DEFAULT_CREATE_ALARM_TARGET_ACTION;     
		
	/**
	 * Creates a new NmsSimulatorActionsFactory
	 */
	public NmsSimulatorActionsFactory() {
		super();
	
		// Must be set before any recognition check; getAttributeUsedForKeyDuringRecognition
		// returns it for the PropagationQualifier.No case below.
		setAttributeUsedForKeyDuringRecognition(DEFAULT_RECOGNITION_FIELD);
		
		getAttributesMapper().addAttribute(DEFAULT_PB_ALARM_CREATION_FIELD, DEFAULT_PB_ALARM_CREATION_FIELD);
		
	}
	
	@Override
	public Action createAlarm(Action action, Scenario scenario, GroupBase group, 
			CommonActionInterface problemOrPropagation, Event referenceEvent) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "createAlarm()", 
					referenceEvent == null ? "No referenceEvent!" : referenceEvent.getIdentifier());
		}
		
		LOG.info("NmsSimulatorActionsFactory.createAlarm() forwarding creation to action : " + createAlarmTargetAction);
		
		// problemOrPropagation must implement ActionsAware or this cast throws ClassCastException;
		// if no entry exists under the target name, supportedActions is null and the next line
		// throws NullPointerException.
		SupportedActions supportedActions = ((ActionsAware)problemOrPropagation).getSupportedActions().get(createAlarmTargetAction);
		
		// The delegate builds the whole creation Action; this class adds no command of its own on
		// this path.
		return supportedActions.createAlarm(action, scenario, group, problemOrPropagation, referenceEvent);

	}
	
	@Override
	public Action updateAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation, List<CommonActions.KV> attributes) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "updateAlarm()", alarm.getIdentifier());
		}

		// flowName and identifier are added first, in the same order, by every per-alarm operation
		// in this class, so they come before any caller-supplied keys.
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());
		
		// Each pair becomes a command in list order; an empty list leaves only flowName and
		// identifier, and a null list throws NullPointerException.
		for(CommonActions.KV kv : attributes) {
			action.addCommand(kv.getKey(), kv.getValue());
		}
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "updateAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	/**
	 * Only flowName and identifier are added; the scenario and problemOrPropagation arguments are
	 * not used.
	 */
	@Override
	public Action deleteAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "deleteAlarm()", alarm.getIdentifier());
		}

		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "deleteAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	/**
	 * Same two commands as deleteAlarm; only the Action passed in tells the receiver which
	 * operation is meant.
	 */
	@Override
	public Action acknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "acknowledgeAlarm()", alarm.getIdentifier());
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "acknowledgeAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	/**
	 * Adds the same two commands as acknowledgeAlarm; the operation itself is carried by the
	 * Action the caller passes in.
	 */
	@Override
	public Action unacknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "unacknowledgeAlarm()", alarm.getIdentifier());
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "unacknowledgeAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	/**
	 * Adds only flowName and identifier, like the other lifecycle operations without a ticket.
	 */
	@Override
	public Action terminateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "terminateAlarm()", alarm.getIdentifier());
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "terminateAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	@Override
	public Action clearAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation) throws Exception {
		
		// Both trace blocks check the level separately, so with trace off neither the enter log
		// nor the formatted message is built.
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "clearAlarm()", alarm.getIdentifier());
		}
		
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("clearAlarm(): Clearing alarm %s", alarm.getIdentifier()));
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "clearAlarm()", String.valueOf(action.getActionId()));
		}
		
		return action;
	}
	
	@Override
	public Action handleAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "handleAlarm()", alarm.getIdentifier());
		}
		
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("handleAlarm(): Handling alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());
		// The ticket identifier is passed through as given; no check is made on its value here.
		action.addCommand("troubleTicketIdentifier", troubleTicketIdentifer);
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "handleAlarm()", String.valueOf(action.getActionId()));
		}		

		return action;
	}
	
	@Override
	public Action releaseAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "releaseAlarm()", alarm.getIdentifier());
		}
		
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("releaseAlarm(): Releasing alarm %s of trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());
		// Same three commands as handleAlarm and closeAlarm; they differ only by the Action they
		// are applied to.
		action.addCommand("troubleTicketIdentifier", troubleTicketIdentifer);
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "releaseAlarm()", String.valueOf(action.getActionId()));
		}
		return action;
	}
	
	@Override
	public Action closeAlarm(Action action, Scenario scenario, Alarm alarm, 
			CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "closeAlarm()", alarm.getIdentifier());
		}
		
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("closeAlarm(): Closing alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}
		
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		action.addCommand("identifier", alarm.getIdentifier());
		action.addCommand("troubleTicketIdentifier", troubleTicketIdentifer);
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "closeAlarm()", String.valueOf(action.getActionId()));
		}
		return action;
	}
	

	/**
	 * Parent/children association is not supported; only grouping keys are used.
	 * @return always null
	 */
	@Override
	public Action associateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "associateAlarmsForHistoryNavigation()", children == null ? "No child!" : children.toString());
		}
		
		if (children != null) {
			// Copying into a new HashSet keeps removeIf from changing the caller's collection;
			// duplicate alarms also collapse into one entry.
			children = new HashSet<>(children);
			children.removeIf(new Predicate<Alarm>() {
				@Override
				public boolean test(Alarm a) {
					return IM_Service_InternalAlarm.isInternal(a);
				}
			});
		}
		
		// Both branches return null, so the only effect of real children is the warning when
		// useOnlyGroupingKeys is off. For example, two children that are both internal leave an
		// empty set, which takes the else branch and logs at debug level.
		if (children != null && !children.isEmpty()) {
			if (!isUseOnlyGroupingKeys()) {
				LOG.warn(getClass().getSimpleName() + " only supports groupingKeys (not parent/chidren)");
				LOG.warn("To avoid this message, please configure add 'useOnlyGroupingKeys'=true to the related action configuration.");
			}
		}
		else {
			LOG.debug("No valid child to associate! -> ignore call");
			LogHelper.exit(LOG, "associateAlarmsForHistoryNavigation()");
			return null;
		}
		
		return null;
	}
	
	/**
	 * Parent/children dissociation is not supported; only grouping keys are used.
	 * @return always null
	 */
	@Override
	public Action dissociateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "dissociateAlarmsForHistoryNavigation()", children == null ? "No child!" : children.toString());
		}
		
		if (children != null) {
			// Copy before filtering so the caller's collection stays unchanged, as in
			// associateAlarmsForHistoryNavigation.
			children = new HashSet<>(children);
			children.removeIf(new Predicate<Alarm>() {
				@Override
				public boolean test(Alarm a) {
					return IM_Service_InternalAlarm.isInternal(a);
				}
			});
		}
		
		// As in association, null is returned in every case and real children only trigger a
		// warning when grouping-keys-only mode is off.
		if (children != null && !children.isEmpty()) {
			if (!isUseOnlyGroupingKeys()) {
				LOG.warn(getClass().getSimpleName() + " only supports groupingKeys (not parent/chidren)");
				LOG.warn("To avoid this message, please configure add 'useOnlyGroupingKeys'=true to the related action configuration.");
			}
		}
		else {
			LOG.debug("No valid child to dissociate! -> ignore call");
			LogHelper.exit(LOG, "dissociateAlarmsForHistoryNavigation()");
			return null;
		}
		
		return null;
	}
	
	/**
	 * Set Parent Alarm Reference on alarm passed in parameter
	 * @param action
	 * @param scenario
	 * @param alarm
	 * @param qualifier
	 * @return the updated action or null if alarm is an internal
	 * @throws Exception
	 */
	@Override
	public Action setHistoryNavigation(Action action, Scenario scenario, Alarm alarm, QualifierInterface<?> qualifier) throws Exception {
		
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "setHistoryNavigation()", 
					alarm.getIdentifier());
		}
		
		// Internal alarms get no commands at all, and the caller receives null instead of the
		// Action it passed in.
		if ( IM_Service_InternalAlarm.isInternal(alarm)) {
			LOG.warn("Asking HistoryNavigation on InternalAlarm ({}), which is forbidden -> ignore call.", alarm.getIdentifier());
			LogHelper.exit(LOG, "setHistoryNavigation()");
			return null;
		}
		
		// add flow name
		action.addCommand("flowName", SourceIdentifier.getFlowName(alarm.getSourceIdentifier()));
		// add identifier
		action.addCommand("identifier", alarm.getIdentifier());

		// Stays null unless a group is found and not all of its alarms are cleared.
		PerceivedSeverity perceivedSeverity = null;
		
		// A qualifier that is neither a Qualifier nor a PropagationQualifier skips both switches,
		// leaving only flowName and identifier on the returned Action.
		if (qualifier instanceof Qualifier) {
			Qualifier q = (Qualifier) qualifier;
			
			switch (q) {
				case No:
					// add Target Alarm Reference on commands to reset it
					action.addCommand(getNavigationKey(), "");
					updateGroupingKeys(scenario, alarm, action, q);
					break;
				case ProblemAlarm:
				case SubProblemAlarm:
					// add Target Alarm Reference on commands
					action.addCommand(getNavigationKey(), qualifier.toString());
					updateGroupingKeys(scenario, alarm, action, q);
					
					// according to severity applied to the qualifier, add 
					// perceivedseverity field on commands. 
					Set<Group> groups = scenario.getGroups().getGroupsWhereAlarmSetAs(alarm, Qualifier.ProblemAlarm);
					if (groups != null && !groups.isEmpty()) {
						// only the first group is used
						Group group = groups.iterator().next();
						
						CommonActionInterface problem = (CommonActionInterface) group.getProblemContext().getProblem();

						// severity is only set while not all alarms of the group are cleared
						if (group.getNbClearedAlarms() < group.getNumber()) {
							perceivedSeverity = problem.calculateAlarmSeverity(group, group.getTriggerEvent());
							action.addCommand("perceivedSeverity", perceivedSeverity.toString());
						}
						
						// The four counters are added even when every alarm is cleared, so the
						// receiver always sees current counts for a found group.
						action.addCommand(NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY, 
								String.valueOf(group.getNbAcknowledgedAlarms()));
						
						action.addCommand(NUMBER_OF_CLEARED_ALARMS_KEY, 
								String.valueOf(group.getNbClearedAlarms()));
						
						action.addCommand(NUMBER_OF_OUTSTANDING_ALARMS_KEY, 
								String.valueOf(group.getNbNotAcknowledgedAlarms()));
						
						action.addCommand(NUMBER_OF_TOTAL_ALARMS_KEY, 
								String.valueOf(problem.calculateNumberOfTotalAlarms(group)));
					} 
					
					break;
				
				default:
					// by default all alarms fired by this procedure have the same behaviour
					// add qualifierValue on Target Alarm Reference on commands
					action.addCommand(getNavigationKey(), qualifier.toString());
					updateGroupingKeys(scenario, alarm, action, q);
					break;
				}
			} else if (qualifier instanceof PropagationQualifier) {
				PropagationQualifier q = (PropagationQualifier) qualifier;
				
				switch (q) {
				case No:
					// Navigation and grouping keys are reset only for alarms the recognition
					// attribute marks as topology-propagator alarms; other alarms get only
					// flowName and identifier.
					if (IM_Service_AlarmRecognition.isCreatedByTopologyStatePropagator(alarm, getAttributeUsedForKeyDuringRecognition())) {
						// add Target Alarm Reference on commands to reset it
						action.addCommand(getNavigationKey(), "");
						updateGroupingKeys(scenario, alarm, action, q);
					}
					break;
				case ServiceAlarm:
				case SubServiceAlarm:
					// add qualifierValue on Target Alarm Reference on commands
					action.addCommand(getNavigationKey(), qualifier.toString());
					updateGroupingKeys(scenario, alarm, action, q);
					
					// according to severity applied to the qualifier, add 
					// perceivedseverity field on commands. 
					Set<PropagationGroup> groups = scenario.getPropagationGroups().getGroupsWhereAlarmSetAs(
							alarm, PropagationQualifier.ServiceAlarm);
					if (groups != null && !groups.isEmpty()) {
						// only the first group is used
						PropagationGroup group = groups.iterator().next();
						
						CommonActionInterface propagation = (CommonActionInterface) group.getPropagationContext().getPropagation();

						// severity is only set while not all alarms of the group are cleared
						if (group.getNbClearedAlarms() < group.getAlarmNumber()) {
							// Unlike the problem case, severity is computed from the propagation
							// group's state rather than from a trigger event.
							perceivedSeverity = propagation.calculateAlarmSeverity(group, group.getState());
							action.addCommand("perceivedSeverity", perceivedSeverity.toString());
						}
						
						action.addCommand(NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY, 
								String.valueOf(group.getNbAcknowledgedAlarms()));
						
						action.addCommand(NUMBER_OF_CLEARED_ALARMS_KEY, 
								String.valueOf(group.getNbClearedAlarms()));
						
						action.addCommand(NUMBER_OF_OUTSTANDING_ALARMS_KEY, 
								String.valueOf(group.getNbNotAcknowledgedAlarms()));
						
						action.addCommand(NUMBER_OF_TOTAL_ALARMS_KEY, 
								String.valueOf(propagation.calculateNumberOfTotalAlarms(group)));
					} 
					break;
				default:
					// by default all alarms fired by this procedure have the same behaviour
					// add qualifierValue on Target Alarm Reference on commands
					action.addCommand(getNavigationKey(), qualifier.toString());
					updateGroupingKeys(scenario, alarm, action, q);
					break;
				}
			}
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "setHistoryNavigation()");
		}
		
		return action;
	}
	
	/*
	 * Return a String identification the causing PB alarm, based on structure 
	 * @see com.hp.uca.expert.vp.common.actions.GroupingKeys#computeAlarmIdForGroupingKeys(com.hp.uca.expert.alarm.Alarm, com.hp.uca.expert.scenario.Scenario)
	 */
	@Override
	public String computeAlarmIdForGroupingKeys(Alarm a, Scenario scenario) {
		String alarmId = null;

		// Internal alarms skip every case, so the method returns null for them.
		if (!InternalActionsFactory.matchesInternalAlarm(a)) {

			// TeMIP case
			if (TeMIPActionsFactory.matchesTemipAlarmFormatIdentifier(a.getIdentifier())) {
				// The identifier is split on single spaces; the key is BEGIN tag + operation
				// context class in upper case + SEPARATOR tag + alarm object class, at positions
				// fixed by TeMIPActionsFactory.
				String[] s = a.getIdentifier().split(" "); 
				alarmId = GROUPING_KEYS_BEGIN_TAG+
						s[TeMIPActionsFactory.OPERATION_CONTEXT_CLASS_POSITION].toUpperCase()+GROUPING_KEYS_SEPARATOR_TAG+s[TeMIPActionsFactory.ALARM_OBJECT_CLASS_POSITION];
			}

			// UCA case
			else if (DBActionsFactory.matchesUcaAlarmFormatIdentifier(a.getIdentifier())) {
				// split takes its argument as a regular expression; s[0] is the text before the
				// first separator match, followed by the full identifier.
				String[] s = a.getIdentifier().split(DBActionsFactory.UCA_UUID_PREFIX_SEPARATOR);
				alarmId = GROUPING_KEYS_BEGIN_TAG+
						s[0] + GROUPING_KEYS_SEPARATOR_TAG+a.getIdentifier();
			}
			
			// *** Default case ***
			else {
				// Example: an identifier abc that matches neither format gives BEGIN tag + UNKNOWN
				// + SEPARATOR tag + abc.
				alarmId = GROUPING_KEYS_BEGIN_TAG+
						"UNKNOWN"+GROUPING_KEYS_SEPARATOR_TAG+a.getIdentifier();			
			}
			
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "computeAlarmIdForGroupingKeys()", alarmId);
		}
		return alarmId;

	}
	
	@Override
	public void computeStrings() {
		// The base class processes its own strings first; this loop then only picks up the
		// create-alarm target.
		super.computeStrings();
		if( getStrings()!= null && getStrings().getString() != null) {
			List<StringItem> strings = getStrings().getString();
			
			// If the key appears more than once, the last value wins; a null key would throw
			// NullPointerException in the string switch.
			for (StringItem stringItem : strings) {
				switch(stringItem.getKey()) {
				case CREATE_ALARM_TARGET_ACTION_KEYWORD:
					createAlarmTargetAction = stringItem.getValue();
					LOG.debug("Setting createdAlarmTargetAction={}", createAlarmTargetAction);
					break;

				// Every other key is left to the base class and ignored here.
				default:
				}

			}
			
		}

	}	
	
	/**
	 * Adds the grouping keys to the action and the alarm when they changed
	 * @param scenario
	 * @param alarm
	 * @param action
	 * @param q
	 */
	private void updateGroupingKeys(Scenario scenario, Alarm alarm, Action action, QualifierInterface<?> q) {
		// Commands are only added when the computed keys are non-empty and differ from the alarm's
		// stored value. Example: stored X and computed X adds nothing; computed Y adds a command
		// and stores Y on the alarm, so a repeat call adds nothing; an empty result never clears a
		// stored value.
		String groupingKeys = computeGroupingKeys(scenario, alarm, q);
		String curGroupingKey = alarm.getCustomFieldValue(getGroupingKey());
		if (!groupingKeys.isEmpty() && !groupingKeys.equals(curGroupingKey)) {
			action.addCommand(getGroupingKey(), groupingKeys);
			alarm.setCustomFieldValue(getGroupingKey(), groupingKeys);
		}

	}
	
	public static List<AlarmBaseInterface> getWrittenAlarms() {
		// Lazily created on first call and then the same list is returned to every caller.
		if (writtenAlarms == null) {
			writtenAlarms = new LinkedList<AlarmBaseInterface>();
		}
		return writtenAlarms;
	}


}
