package com.hp.uca.expert.vp.common.actions.db;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmAttributeValueChange;
import com.hp.uca.expert.alarm.AlarmUpdater;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.alarm.exception.AlarmForwarderException;
import com.hp.uca.expert.alarm.store.AlarmDaoInterface;
import com.hp.uca.expert.alarm.store.StoredAlarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.PropagationQualifier;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.state.State;
import com.hp.uca.expert.vp.common.actions.GroupingKeys;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.interfaces.CommonActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.common.services.IM_Service_InternalAlarm;
import com.hp.uca.expert.vp.flow.db.AlarmFlow;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default class extending GroupingKeys implementing SupportedActions for alarm
 * propagation in a DB store.
 */
public class DBActionsFactory extends GroupingKeys implements SupportedActions {

	/** Logger for the class DBActionsFactory. */
	private static final Logger LOG = LoggerFactory.getLogger(DBActionsFactory.class);

	private static List<AlarmBaseInterface> writtenAlarms = null;

	/** First identifier used for alarms created in test mode */
	private static final int DUMMY_ALARM_IDENTIFIER = 123456;
	/**
	 * The counter is shared by all instances, so test-mode identifiers run "UCA-123456",
	 * "UCA-123457" and so on across every factory.
	 */
	private static AtomicInteger dummyIdentifier = new AtomicInteger(DUMMY_ALARM_IDENTIFIER);

	/** Prefix for uuid */
	public static final String UCA_UUID_PREFIX_SEPARATOR = "-";
	private static final String UCA_UUID_PREFIX = "UCA" + UCA_UUID_PREFIX_SEPARATOR;
	private static final String UCA_ALARM_IDENTIFIER_FORMAT = UCA_UUID_PREFIX + ".+";

	/** Key for String of jdbcAlarmForwarder name */
	public static final String JDBC_ALARM_FORWARDER_KEYWORD = "jdbcAlarmForwarder";
	/** Key for String of sourceIdentifier field */
	public static final String SOURCE_IDENTIFIER_KEYWORD = "sourceIdentifier";

	/** Key for String of children field links to children */
	public static final String CHILD_PREFIX_KEYWORD = "childPrefix";
	/** Key for String of parents field links to parents */
	public static final String PARENT_PREFIX_KEYWORD = "parentPrefix";

	/** Key for String of the dbFlow used for the target value pack */
	public static final String DB_FLOW_KEYWORD = "dbFlow";

	/** Default value for source identifier field */
	private static final String DEFAULT_SOURCE_IDENTIFIER = "UCA-EBC";
	/** Default value for children field links to children */
	private static final String DEFAULT_CHILD_PREFIX = "C:DB:";
	/** Default value for parents field links to parents */
	private static final String DEFAULT_PARENT_PREFIX = "MASTER:C:DB:";
	/** Default attribute of grouping keys */
	private static final String DEFAULT_RECOGNITION_FIELD = "userText";

	/** Custom field for holding number of total alarms */
	private static final String NUMBER_OF_TOTAL_ALARMS_KEY = "numberOfTotalAlarms";
	/** Custom field for holding number of not acknowledged alarms */
	private static final String NUMBER_OF_OUTSTANDING_ALARMS_KEY = "numberOfOutstandingAlarms";
	/** Custom field for holding number of cleared alarms */
	private static final String NUMBER_OF_CLEARED_ALARMS_KEY = "numberOfClearedAlarms";
	/** Custom field for holding number of acknowledged alarms */
	private static final String NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY = "numberOfAcknowledgedAlarms";

	/**
	 * jdbc alarm forwarder used to write alarms into the DB (looked up by name
	 * on first use)
	 */
	private JDBCAlarmForwarder jdbcAlarmForwarder;
	/** jdbc alarm forwarder name */
	private String jdbcAlarmForwarderName;

	/**
	 * sourceIdentifier used for populating source identifier field during alarm
	 * creation
	 */
	private String sourceIdentifier = DEFAULT_SOURCE_IDENTIFIER;
	/** childPrefix used for children field during history navigation */
	private String childPrefix = DEFAULT_CHILD_PREFIX;
	/** parentPrefix used for parents field during history navigation */
	private String parentPrefix = DEFAULT_PARENT_PREFIX;

	/** dbFlow used for the target value pack of created alarms */
	private String dbFlow = null;

	/** Constructor. */
	public DBActionsFactory() {
		// createAlarm stores the calculated user text in this field.
		setAttributeUsedForKeyDuringRecognition(DEFAULT_RECOGNITION_FIELD);
	}

	/**
	 * Create a new Alarm in the DB.
	 *
	 * @param action
	 *            the action doing the call
	 * @param scenario
	 *            the scenario triggering the call
	 * @param group
	 *            the group triggering the call
	 * @param problemOrPropagation
	 *            the problem / propagation doing the call
	 * @param referenceEvent
	 *            the (Alarm) event to clone
	 * @return null
	 * @throws Exception
	 *             if the reference event is neither an Alarm nor a State, or
	 *             if writing fails
	 */
	@Override
	public Action createAlarm(Action action, Scenario scenario, GroupBase group,
			CommonActionInterface problemOrPropagation, Event referenceEvent) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "createAlarm()", referenceEvent == null ? "No referenceEvent!" : referenceEvent.getIdentifier());
		}

		Alarm newAlarm = null;
		Alarm referenceAlarm = null;

		if (referenceEvent instanceof Alarm) {
			referenceAlarm = (Alarm)referenceEvent;
			newAlarm = (Alarm)referenceEvent.clone();

			// The notification identifier is copied only when the reference has one; otherwise the
			// clone's value stays.
			if (referenceAlarm.getNotificationIdentifier() != null) {
				newAlarm.setNotificationIdentifier(referenceAlarm.getNotificationIdentifier());
			}
		} else if (referenceEvent instanceof State) {
			newAlarm = new Alarm();
		} else {
			// This is also reached when referenceEvent is null, since instanceof is false for
			// null.
			throw new Exception("Only supporting referenceEvent extending AlarmCommon...");
		}

		// This runs before any field is assigned below, so none of the values set afterwards is
		// reset by it.
		newAlarm.resetAllInternalFields(true, false);

		// Set sourceIdentifier
		newAlarm.setSourceIdentifier(sourceIdentifier);

		// Set user identifier
		newAlarm.setCustomFieldValue("userIdentifier", "UCA EBC - ActionId: " + action.getActionId());

		newAlarm.setTimeInMilliseconds(problemOrPropagation.calculateAlarmEventTime(group, referenceEvent));

		// Test-mode identifiers come from a counter shared by all instances and never touch the
		// forwarder. Looking up the forwarder sets the DAO helper's uuid prefix to the same
		// "UCA-".
		if (isTestMode()) {
			newAlarm.setIdentifier(UCA_UUID_PREFIX + dummyIdentifier.getAndIncrement());
		} else {
			newAlarm.setIdentifier(getJDBCAlarmForwarder(scenario).getAlarmDaoHelper().generateUuid());
		}

		// set @GroupingKeys to initial state
		String groupingKeys = GROUPING_KEYS_PROBLEM_ALARM_TAG + computeAlarmIdForGroupingKeys(newAlarm, scenario);
		// computeAlarmIdForGroupingKeys reads the identifier, so the identifier must be assigned
		// above first. A test-mode identifier such as "UCA-123456" yields the UCA form of the id.
		newAlarm.setCustomFieldValue(getGroupingKey(), groupingKeys);

		newAlarm.setOriginatingManagedEntity(problemOrPropagation.calculateAlarmManagedEntity(group, referenceEvent));
		newAlarm.setOriginatingManagedEntityStructure(null);

		newAlarm.setPerceivedSeverity(problemOrPropagation.calculateAlarmSeverity(group, referenceEvent));
		newAlarm.setAlarmType(problemOrPropagation.calculateAlarmAlarmType(group, referenceEvent));
		newAlarm.setProbableCause(problemOrPropagation.calculateAlarmProbableCause(group, referenceEvent));
		newAlarm.setCustomFieldValue("alarmObjectOperatorNote",
				problemOrPropagation.calculateAlarmOperatorNote(group, referenceEvent));
		newAlarm.setAdditionalText(problemOrPropagation.calculateAlarmAdditionalText(group, referenceEvent));
		newAlarm.setCustomFieldValue(getAttributeUsedForKeyDuringRecognition(),
				problemOrPropagation.calculateAlarmUserText(group, action, referenceEvent));
		problemOrPropagation.calculateAlarmOtherAttribute(group, action, referenceEvent);
		// possibility to set other fields according to action command entries
		List<ActionRequest.Command.Entry> entries = action.getCommand().getEntry();
		// Command entries are applied after the calculated fields, and the otherAttributes map
		// after them. A key repeated later, including the user text or grouping key field, is set
		// again with the later value.
		for (ActionRequest.Command.Entry entry : entries) {
			newAlarm.setCustomFieldValue(entry.getKey(), entry.getValue());
		}

		String otherAttributes = "otherAttributes";

		Object o = action.getVar().get(otherAttributes);

		// The cast is unchecked. Because of type erasure, a map holding non-String keys or values
		// fails only inside the loop, when an entry is read as String. Entries handled before the
		// bad one are already set on the alarm when the error is logged.
		if (o != null && o instanceof Map<?, ?>) {

			try {

				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)o;

				for (Map.Entry<String, String> entry : map.entrySet()) {
					newAlarm.setCustomFieldValue(entry.getKey(), entry.getValue());
				}

			} catch (ClassCastException e) {
				LOG.error("Overridden '" + otherAttributes
						+ "' cannot be processed as customFields as it is not an instance of Map<String, String>",
						e);
			}

		}

		// setTargetValuePack (if not already set)
		setTargetVp(scenario, newAlarm, dbFlow);

		// The alarm is written before it is injected, so if the write throws it never reaches the
		// scenario.
		write(scenario, newAlarm);

		scenario.inject(newAlarm);

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "createAlarm()");
		}

		// This always returns null; the new alarm only goes out through write and inject.
		return null;
	}

	@Override
	public Action updateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
			List<CommonActions.KV> attributes) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "updateAlarm()", alarm.getIdentifier());
		}

		// All pairs go into one change and one write, and an empty list still leads to a write.
		AlarmAttributeValueChange alarmAttributeValueChange = AlarmUpdater.generateAttributeValueChange(alarm.getIdentifier());

		for (CommonActions.KV kv : attributes) {
			AlarmUpdater.addAttributeChange(alarmAttributeValueChange, kv.getKey(), kv.getValue(), alarm);
		}

		write(scenario, alarmAttributeValueChange);

		return null;
	}

	@Override
	public Action deleteAlarm(Action action, Scenario scenario, Alarm referenceAlarm, CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "deleteAlarm()", referenceAlarm.getIdentifier());
		}

		write(scenario, AlarmUpdater.generateDeletion(referenceAlarm.getIdentifier()));

		return null;
	}

	@Override
	public Action acknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "acknowledgeAlarm()", alarm.getIdentifier());
		}

		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(alarm, OperatorState.ACKNOWLEDGED));

		return null;
	}

	@Override
	public Action unacknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation)
			throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "unacknowledgeAlarm()", alarm.getIdentifier());
		}

		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(alarm, OperatorState.NOT_ACKNOWLEDGED));

		return null;
	}

	@Override
	public Action terminateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "terminateAlarm()", alarm.getIdentifier());
		}

		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(alarm, OperatorState.TERMINATED));

		return null;
	}

	@Override
	public Action clearAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "clearAlarm()", alarm.getIdentifier());
		}

		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(alarm, NetworkState.CLEARED));

		return null;
	}

	/**
	 * Handle alarm.
	 * 
	 * @param action
	 *            the action doing the call
	 * @param scenario
	 *            the scenario triggering the call
	 * @param alarm
	 *            the alarm to handle
	 * @param problemOrPropagation
	 *            the problem / propagation doing the call
	 * @param troubleTicketIdentifer
	 *            the trouble ticket id
	 * @return null if ok
	 */
	@Override
	public Action handleAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
			String troubleTicketIdentifer) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "handleAlarm()", alarm.getIdentifier());
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("handleAlarm(): Handling alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}

		final AlarmDaoInterface alarmDao = getJDBCAlarmForwarder(scenario).getAlarmDaoInterface();

		StoredAlarm storedAlarm = alarmDao.getAlarm(alarm.getIdentifier());

		// The stored copy takes the in-memory alarm's source identifier before the changes are
		// generated from it.
		storedAlarm.setSourceIdentifier(alarm.getSourceIdentifier());

		// There are two writes: the problem state change first, then the problemInformation
		// change.
		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(storedAlarm, ProblemState.HANDLED));

		final AttributeChange attributeChange = new AttributeChange();
		attributeChange.setName("problemInformation");
		attributeChange.setNewValue(addProblemInformation(storedAlarm.getProblemInformation(), troubleTicketIdentifer));
		attributeChange.setOldValue(storedAlarm.getProblemInformation());

		write(scenario, AlarmUpdater.generateAlarmAttributeValueChangeFromAlarm(storedAlarm, attributeChange));

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "handleAlarm()", String.valueOf(action.getActionId()));
		}

		return null;
	}

	/**
	 * Release alarm.
	 * 
	 * @param action
	 *            the action doing the call
	 * @param scenario
	 *            the scenario triggering the call
	 * @param alarm
	 *            the alarm to release
	 * @param problemOrPropagation
	 *            the problem / propagation doing the call
	 * @param troubleTicketIdentifer
	 *            the trouble ticket id
	 * @return null if ok
	 */
	@Override
	public Action releaseAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
			String troubleTicketIdentifer) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "releaseAlarm()", alarm.getIdentifier());
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("releaseAlarm(): Releasing alarm %s of trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}

		final AlarmDaoInterface alarmDao = getJDBCAlarmForwarder(scenario).getAlarmDaoInterface();

		StoredAlarm storedAlarm = alarmDao.getAlarm(alarm.getIdentifier());

		storedAlarm.setSourceIdentifier(alarm.getSourceIdentifier());

		// There are two writes: the problem state change first, then the problemInformation
		// change.
		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(storedAlarm, ProblemState.NOT_HANDLED));

		final AttributeChange attributeChange = new AttributeChange();
		attributeChange.setName("problemInformation");
		attributeChange.setOldValue(storedAlarm.getProblemInformation());
		attributeChange.setNewValue(removeProblemInformation(storedAlarm.getProblemInformation(), troubleTicketIdentifer));

		write(scenario, AlarmUpdater.generateAlarmAttributeValueChangeFromAlarm(storedAlarm, attributeChange));

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "releaseAlarm()", String.valueOf(action.getActionId()));
		}

		return null;
	}

	/**
	 * Close alarm.
	 * 
	 * @param action
	 *            the action doing the call
	 * @param scenario
	 *            the scenario triggering the call
	 * @param alarm
	 *            the alarm to close
	 * @param problemOrPropagation
	 *            the problem / propagation doing the call
	 * @param troubleTicketIdentifer
	 *            the trouble ticket id
	 * @return null if ok
	 */
	@Override
	public Action closeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
			String troubleTicketIdentifer) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "closeAlarm()", alarm.getIdentifier());
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("closeAlarm(): Closing alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));
		}

		final AlarmDaoInterface alarmDao = getJDBCAlarmForwarder(scenario).getAlarmDaoInterface();

		StoredAlarm storedAlarm = alarmDao.getAlarm(alarm.getIdentifier());

		storedAlarm.setSourceIdentifier(alarm.getSourceIdentifier());

		// Only the problem state changes; problemInformation is left as stored.
		write(scenario, AlarmUpdater.generateStateChangeFromAlarm(storedAlarm, ProblemState.CLOSED));

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "closeAlarm()", String.valueOf(action.getActionId()));
		}

		return null;
	}

	@Override
	public Action associateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children,
			CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "associateAlarmsForHistoryNavigation()", children == null ? "No child!" : children.toString());
		}

		// ignore all internal alarms
		if (children != null) {
			// Copying into a HashSet keeps the removal below from touching the caller's
			// collection. It also drops duplicate children, and the children list written further
			// down follows hash order rather than the caller's order.
			children = new HashSet<>(children);

			children.removeIf(new Predicate<Alarm>() {

				/** {@inheritDoc} */
				@Override
				public boolean test(Alarm a) {
					return IM_Service_InternalAlarm.isInternal(a);
				}
			});
		}

		if (children == null || children.isEmpty()) {
			// do nothing, no valid child

			LOG.debug("No valid child to associate! -> ignore call");
			LogHelper.exit(LOG, "associateAlarmsForHistoryNavigation()");

			return null;
		}

		// when not only grouping, update history navigation (grouping keys and
		// parent/child lists)
		if (!isUseOnlyGroupingKeys()) {
			AlarmAttributeValueChange alarmAttributeValueChange = null;
			List<AttributeChange> attributeChanges = null;

			Alarm masterAlarm = getSelectedAlarm(group);

			String masterAlarmId = computeAlarmIdForGroupingKeys(masterAlarm, scenario);

			// for master alarm
			alarmAttributeValueChange = new AlarmAttributeValueChange();

			AlarmUpdater.replaceAllFields(masterAlarm, alarmAttributeValueChange);

			attributeChanges = alarmAttributeValueChange.getAttributeChanges().getAttributeChange();

			String curGroupingKey = masterAlarm.getCustomFieldValue(getGroupingKey());
			// The master gets its own id with the problem alarm tag, while each child below gets
			// the master id without that tag.
			String newGroupingKey = addGroupingKey(curGroupingKey, GROUPING_KEYS_PROBLEM_ALARM_TAG + masterAlarmId);
			AlarmUpdater.addAttributeChange(attributeChanges, getGroupingKey(), newGroupingKey, curGroupingKey);
			// The in-memory alarm is updated along with the change, so later reads take the new
			// value as the current one.
			masterAlarm.setCustomFieldValue(getGroupingKey(), newGroupingKey);

			String newChildrenStr = masterAlarm.getChildren() != null && !masterAlarm.getChildren().isEmpty() ? masterAlarm.getChildren() : "";
			for (Alarm child : children) {
				// Children are appended, space-separated, after any existing ones, with no check
				// for repeats. Existing "C:DB:UCA-1" plus child "UCA-2" gives "C:DB:UCA-1
				// C:DB:UCA-2".
				newChildrenStr = newChildrenStr.isEmpty() ? getChildIdentifier(child) : newChildrenStr.concat(" ").concat(getChildIdentifier(child));
			}
			AlarmUpdater.addAttributeChange(attributeChanges, "children", newChildrenStr, masterAlarm.getChildren());
			masterAlarm.setChildren(newChildrenStr);

			// The master is written first, followed by one separate write per child.
			write(scenario, alarmAttributeValueChange);

			// for all children
			for (Alarm child : children) {
				alarmAttributeValueChange = new AlarmAttributeValueChange();

				AlarmUpdater.replaceAllFields(child, alarmAttributeValueChange);

				attributeChanges = alarmAttributeValueChange.getAttributeChanges().getAttributeChange();

				curGroupingKey = child.getCustomFieldValue(getGroupingKey());
				newGroupingKey = addGroupingKey(curGroupingKey, masterAlarmId);
				AlarmUpdater.addAttributeChange(attributeChanges, getGroupingKey(), newGroupingKey, curGroupingKey);
				child.setCustomFieldValue(getGroupingKey(), newGroupingKey);

				// The master's identifier is appended to any existing parents, space-separated,
				// with no check for repeats.
				String newParentsStr = child.getParents() != null && !child.getParents().isEmpty()
						? child.getParents().concat(" ").concat(getParentIdentifier(masterAlarm))
						: getParentIdentifier(masterAlarm);
				AlarmUpdater.addAttributeChange(attributeChanges, "parents", newParentsStr, child.getParents());
				child.setParents(newParentsStr);

				write(scenario, alarmAttributeValueChange);
			}
		}

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "associateAlarmsForHistoryNavigation()");
		}

		return null;
	}

	@Override
	public Action dissociateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children,
			CommonActionInterface problemOrPropagation) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "dissociateAlarmsForHistoryNavigation()", children == null ? "No child!" : children.toString());
		}

		// ignore all internal alarms
		if (children != null) {
			children = new HashSet<>(children);

			children.removeIf(new Predicate<Alarm>() {

				/** {@inheritDoc} */
				@Override
				public boolean test(Alarm a) {
					return IM_Service_InternalAlarm.isInternal(a);
				}
			});
		}

		if (children == null || children.isEmpty()) {
			// do nothing, no valid child

			LOG.debug("No valid child to dissociate! -> ignore call");
			LogHelper.exit(LOG, "dissociateAlarmsForHistoryNavigation()");

			return null;
		}

		// dissociation is not implemented, so nothing is done here

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "dissociateAlarmsForHistoryNavigation()");
		}

		return null;
	}

	@Override
	public Action setHistoryNavigation(Action action, Scenario scenario, Alarm alarm, QualifierInterface<?> qualifier) throws Exception {

		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "setHistoryNavigation()", "alarm=" + alarm.getIdentifier() + ", qualifier=" + qualifier);
		}

		// Internal alarms never get navigation fields; the call logs a warning and returns.
		if (IM_Service_InternalAlarm.isInternal(alarm)) {
			LOG.warn("Asking HistoryNavigation on InternalAlarm ({}), which is forbidden -> ignore call.", alarm.getIdentifier());

			LogHelper.exit(LOG, "setHistoryNavigation()");
			return null;
		}

		AlarmAttributeValueChange alarmAttributeValueChange = new AlarmAttributeValueChange();

		AlarmUpdater.replaceAllFields(alarm, alarmAttributeValueChange);

		List<AttributeChange> attributeChanges = alarmAttributeValueChange.getAttributeChanges().getAttributeChange();
		if (qualifier instanceof Qualifier) {
			Qualifier q = (Qualifier)qualifier;

			switch (q) {
			case No:
				// Qualifier.No clears both the navigation and the grouping keys fields, whatever
				// they hold.
				AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), "", alarm.getCustomFieldValue(getNavigationKey()));
				// clear alarm grouping keys
				AlarmUpdater.addAttributeChange(attributeChanges, getGroupingKey(), "", alarm.getCustomFieldValue(getGroupingKey()));
				break;

			case ProblemAlarm:
			case SubProblemAlarm:
				// @History
				AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), qualifier.toString(), alarm.getCustomFieldValue(getNavigationKey()));
				// @GroupingKeys
				updateGroupingKeys(scenario, alarm, attributeChanges, q);

				// compute Severity/AlarmNumber custom fields and set severity if
				// not all alarms of the group are cleared
				Set<Group> groups = scenario.getGroups().getGroupsWhereAlarmSetAs(alarm, Qualifier.ProblemAlarm);

				if (groups != null && !groups.isEmpty()) {
					// Only the first group returned is used, and which one that is depends on the
					// set's iteration order. The lookup uses ProblemAlarm even when q is
					// SubProblemAlarm.
					for (Group group : groups) {
						// update only the first group
						final CommonActionInterface problem = (CommonActionInterface)group.getProblemContext().getProblem();

						// Severity is recalculated only while some alarm of the group is not
						// cleared. With 3 of 3 cleared the current severity stays, but the four
						// counters below are written either way.
						if (group.getNbClearedAlarms() < group.getNumber()) {
							PerceivedSeverity perceivedSeverity = problem.calculateAlarmSeverity(group, group.getTriggerEvent());

							AlarmUpdater.addAttributeChange(attributeChanges, "perceivedSeverity",
									perceivedSeverity.toString(), alarm.getPerceivedSeverity().toString());
							// The new severity is set on both the change and the in-memory alarm.
							alarmAttributeValueChange.setPerceivedSeverity(perceivedSeverity);
							alarm.setPerceivedSeverity(perceivedSeverity);
						}

						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY,
								String.valueOf(group.getNbAcknowledgedAlarms()), alarm.getCustomFieldValue(NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_CLEARED_ALARMS_KEY, String.valueOf(group.getNbClearedAlarms()),
								alarm.getCustomFieldValue(NUMBER_OF_CLEARED_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_OUTSTANDING_ALARMS_KEY,
								String.valueOf(group.getNbNotAcknowledgedAlarms()), alarm.getCustomFieldValue(NUMBER_OF_OUTSTANDING_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_TOTAL_ALARMS_KEY,
								String.valueOf(problem.calculateNumberOfTotalAlarms(group)), alarm.getCustomFieldValue(NUMBER_OF_TOTAL_ALARMS_KEY));
						break;
					}
				}
				break;

			default:
				// @History
				AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), qualifier.toString(), alarm.getCustomFieldValue(getNavigationKey()));

				// @GroupingKeys
				updateGroupingKeys(scenario, alarm, attributeChanges, q);

				break;
			}
		} else if (qualifier instanceof PropagationQualifier) {
			PropagationQualifier q = (PropagationQualifier)qualifier;

			switch (q) {
			case No:
				// Unlike Qualifier.No, the fields are cleared only for alarms created by the
				// topology state propagator. Any other alarm gets no change here.
				if (IM_Service_AlarmRecognition.isCreatedByTopologyStatePropagator(alarm, getAttributeUsedForKeyDuringRecognition())) {
					AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), "", alarm.getCustomFieldValue(getNavigationKey()));
					// clear alarm grouping keys
					AlarmUpdater.addAttributeChange(attributeChanges, getGroupingKey(), "", alarm.getCustomFieldValue(getGroupingKey()));
				}
				break;

			case ServiceAlarm:
			case SubServiceAlarm:
				// @History
				AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), qualifier.toString(), alarm.getCustomFieldValue(getNavigationKey()));

				// @GroupingKeys
				updateGroupingKeys(scenario, alarm, attributeChanges, q);

				// compute Severity/AlarmNumber custom fields and set severity if
				// not all alarms of the group are cleared
				Set<PropagationGroup> groups = scenario.getPropagationGroups().getGroupsWhereAlarmSetAs(alarm, PropagationQualifier.ServiceAlarm);

				if (groups != null && !groups.isEmpty()) {
					// Only the first group returned is used, and which one that is depends on the
					// set's iteration order. The lookup uses ServiceAlarm even when q is
					// SubServiceAlarm.
					for (PropagationGroup group : groups) {
						// update only the first group
						final CommonActionInterface propagation = (CommonActionInterface)group.getPropagationContext().getPropagation();

						if (group.getNbClearedAlarms() < group.getAlarmNumber()) {
							PerceivedSeverity perceivedSeverity = propagation.calculateAlarmSeverity(group, group.getState());

							AlarmUpdater.addAttributeChange(attributeChanges, "perceivedSeverity",
									perceivedSeverity.toString(), alarm.getPerceivedSeverity().toString());
							alarmAttributeValueChange.setPerceivedSeverity(perceivedSeverity);
							alarm.setPerceivedSeverity(perceivedSeverity);
						}

						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY,
								String.valueOf(group.getNbAcknowledgedAlarms()), alarm.getCustomFieldValue(NUMBER_OF_ACKNOWLEDGED_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_CLEARED_ALARMS_KEY, String.valueOf(group.getNbClearedAlarms()),
								alarm.getCustomFieldValue(NUMBER_OF_CLEARED_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_OUTSTANDING_ALARMS_KEY,
								String.valueOf(group.getNbNotAcknowledgedAlarms()), alarm.getCustomFieldValue(NUMBER_OF_OUTSTANDING_ALARMS_KEY));
						AlarmUpdater.addAttributeChange(attributeChanges, NUMBER_OF_TOTAL_ALARMS_KEY,
								String.valueOf(propagation.calculateNumberOfTotalAlarms(group)), alarm.getCustomFieldValue(NUMBER_OF_TOTAL_ALARMS_KEY));
						break;
					}
				}
				break;

			default:
				// @History
				AlarmUpdater.addAttributeChange(attributeChanges, getNavigationKey(), qualifier.toString(), alarm.getCustomFieldValue(getNavigationKey()));

				// @GroupingKeys
				updateGroupingKeys(scenario, alarm, attributeChanges, q);

				break;
			}
		}

		// Nothing is written when no attribute change was recorded.
		if (!alarmAttributeValueChange.getAttributeChanges().getAttributeChange().isEmpty()) {
			write(scenario, alarmAttributeValueChange);
		}

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "setHistoryNavigation()");
		}

		return null;
	}

	/**
	 * Compute all alarm's ids in order to store them into grouping keys custom
	 * field.
	 *
	 * @param a
	 *            the alarm to process
	 * @param scenario
	 *            the attached scenario, might be null
	 * @return all alarms ids for grouping keys
	 */
	@Override
	public String computeAlarmIdForGroupingKeys(Alarm a, Scenario scenario) {
		String alarmId = null;
		// Internal alarms get no id, and the method returns null for them.
		if (!InternalActionsFactory.matchesInternalAlarm(a)) {
			if (TeMIPActionsFactory.matchesTemipAlarmFormatIdentifier(a.getIdentifier())) {
				// TeMIP identifiers are split on single spaces. The operation context part is
				// upper-cased and the alarm object part kept as is, at the positions defined by
				// TeMIPActionsFactory.
				String[] s = a.getIdentifier().split(" ");
				alarmId = GROUPING_KEYS_BEGIN_TAG + s[TeMIPActionsFactory.OPERATION_CONTEXT_CLASS_POSITION].toUpperCase() + GROUPING_KEYS_SEPARATOR_TAG
						+ s[TeMIPActionsFactory.ALARM_OBJECT_CLASS_POSITION];
			} else if (matchesUcaAlarmFormatIdentifier(a.getIdentifier())) {
				// Splitting on "-" always makes s[0] "UCA" here, so "UCA-123456" becomes the begin
				// tag, "UCA", the separator tag and the full "UCA-123456".
				String[] s = a.getIdentifier().split(UCA_UUID_PREFIX_SEPARATOR);
				alarmId = GROUPING_KEYS_BEGIN_TAG + s[0] + GROUPING_KEYS_SEPARATOR_TAG + a.getIdentifier();
			} else {
				// Identifiers of neither known format are still grouped, under "UNKNOWN".
				alarmId = GROUPING_KEYS_BEGIN_TAG + "UNKNOWN" + GROUPING_KEYS_SEPARATOR_TAG + a.getIdentifier();
			}
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "computeAlarmIdForGroupingKeys()", alarmId);
		}
		return alarmId;
	}

	/**
	 * Compute string parameters.
	 */
	@Override
	public void computeStrings() {
		// The parent's strings are processed first. Keys are compared exactly, unknown keys are
		// ignored, and for a repeated key the last value wins.
		super.computeStrings();
		if (getStrings() != null && getStrings().getString() != null) {
			List<StringItem> strings = getStrings().getString();
			for (StringItem stringItem : strings) {
				if (stringItem.getKey().equals(JDBC_ALARM_FORWARDER_KEYWORD)) {
					setJdbcAlarmForwarderName(stringItem.getValue());
					if (LOG.isDebugEnabled()) {
						LOG.debug("Setting " + JDBC_ALARM_FORWARDER_KEYWORD + "=" + getJdbcAlarmForwarderName());
					}
				} else if (stringItem.getKey().equals(SOURCE_IDENTIFIER_KEYWORD)) {
					sourceIdentifier = stringItem.getValue();
					if (LOG.isDebugEnabled()) {
						LOG.debug("Setting " + SOURCE_IDENTIFIER_KEYWORD + "=" + sourceIdentifier);
					}
				} else if (stringItem.getKey().equals(CHILD_PREFIX_KEYWORD)) {
					childPrefix = stringItem.getValue();
					if (LOG.isDebugEnabled()) {
						LOG.debug("Setting " + CHILD_PREFIX_KEYWORD + "=" + childPrefix);
					}
				} else if (stringItem.getKey().equals(PARENT_PREFIX_KEYWORD)) {
					parentPrefix = stringItem.getValue();
					if (LOG.isDebugEnabled()) {
						LOG.debug("Setting " + PARENT_PREFIX_KEYWORD + "=" + parentPrefix);
					}
				} else if (stringItem.getKey().equals(DB_FLOW_KEYWORD)) {
					dbFlow = stringItem.getValue();
					if (LOG.isDebugEnabled()) {
						LOG.debug("Setting " + DB_FLOW_KEYWORD + "=" + dbFlow);
					}
				}
			}
		}
	}

	/**
	 * true if identifier has UCA-alarm format.
	 *
	 * @param id
	 *            the id
	 * @return true, if matches uca alarm format identifier
	 */
	public static boolean matchesUcaAlarmFormatIdentifier(String id) {
		// Null gives false. matches() needs the whole id to fit, so any id starting with "UCA-"
		// followed by at least one more character qualifies.
		return id != null ? id.matches(UCA_ALARM_IDENTIFIER_FORMAT) : false;
	}

	/**
	 * Sets the default TargetValuePack if needed.
	 *
	 * @param scenario
	 *            the scenario context
	 * @param alarm
	 *            the alarm to set
	 * @param dbFlow
	 *            the configured db flow, might be null
	 */
	private static void setTargetVp(Scenario scenario, AlarmBaseInterface alarm, String dbFlow) {
		if (alarm.getTargetValuePack() == null || alarm.getTargetValuePack().isEmpty()) {
			// The value has the form "<nameVersion>##<flow>". The configured dbFlow wins,
			// otherwise the first flow of the map is used, otherwise nothing follows "##". It is
			// set only when the alarm has no target value pack yet.
			String targetVP = scenario.getValuePack().getNameVersion() + "##";
			if (dbFlow != null) {
				targetVP += dbFlow;
			} else if (scenario.getValuePack().getDbFlowsMap() != null) {
				// "First" means whatever the map's iteration yields first.
				Iterator<AlarmFlow> iterator = scenario.getValuePack().getDbFlowsMap().values().iterator();
				if (iterator.hasNext()) {
					AlarmFlow f = iterator.next();
					targetVP += f.getName();
				}
			}
			alarm.setTargetValuePack(targetVP);
		}
	}

	/**
	 * Add a grouping key.
	 *
	 * @param curGroupingKey
	 *            the cur grouping key, might be null
	 * @param groupingKeyToAdd
	 *            the grouping key to add, might be null
	 * @return the grouping key, might be null if both parameter are null
	 */
	private static String addGroupingKey(String curGroupingKey, String groupingKeyToAdd) {
		if (curGroupingKey == null || curGroupingKey.trim().isEmpty()) {
			return groupingKeyToAdd;
		} else if (groupingKeyToAdd == null || (" " + curGroupingKey + " ").contains(" " + groupingKeyToAdd + " ")) {
			return curGroupingKey;
		}
		return curGroupingKey.concat(" ").concat(groupingKeyToAdd);
	}

	/**
	 * Gets the child identifier.
	 *
	 * @param child
	 *            the child
	 * @return the child identifier
	 */
	private String getChildIdentifier(Alarm child) {
		// Spaces are removed so each identifier stays a single token in the space-separated
		// children list: "A B" with the default prefix gives "C:DB:AB".
		return childPrefix + child.getIdentifier().replaceAll(" ", "");
	}

	/**
	 * Return the parents identifier.
	 *
	 * @param parent
	 *            the parent
	 * @return the parent identifier
	 */
	private String getParentIdentifier(Alarm parent) {
		// Spaces are removed for the same reason in the parents list: "A B" with the default
		// prefix gives "MASTER:C:DB:AB".
		return parentPrefix + parent.getIdentifier().replaceAll(" ", "");
	}

	/**
	 * Update grouping keys.
	 *
	 * @param scenario
	 *            the scenario
	 * @param alarm
	 *            the alarm
	 * @param attributeChanges
	 *            the att changes list
	 * @param q
	 *            the qualifier
	 */
	private void updateGroupingKeys(Scenario scenario, Alarm alarm, List<AttributeChange> attributeChanges, QualifierInterface<?> q) {
		String groupingKeys = computeGroupingKeys(scenario, alarm, q);
		String curGroupingKey = alarm.getCustomFieldValue(getGroupingKey());
		// The update is skipped when nothing was computed or the value equals the current one.
		// Otherwise it is merged into the current keys by whole token.
		if (!groupingKeys.isEmpty() && !groupingKeys.equals(curGroupingKey)) {
			groupingKeys = addGroupingKey(curGroupingKey, groupingKeys);
			AlarmUpdater.addAttributeChange(attributeChanges, getGroupingKey(), groupingKeys, curGroupingKey);
			alarm.setCustomFieldValue(getGroupingKey(), groupingKeys);
		}
	}

	/**
	 * Add problem information updating given old value.
	 *
	 * @param oldValue
	 *            the old value
	 * @param pbInfoToAdd
	 *            the pbInfo to add
	 * @return the updated problem information
	 */
	private static String addProblemInformation(String oldValue, String pbInfoToAdd) {
		// A missing or malformed value, one not enclosed in [ ], is replaced rather than merged:
		// null or "TT0" with "TT1" gives "[TT1]".
		if (oldValue == null || oldValue.isEmpty() || !oldValue.startsWith("[") || !oldValue.endsWith("]")) {
			return "[" + pbInfoToAdd + "]";
		}

		// already present: keep the existing list
		if (Arrays.asList(StringUtils.substring(oldValue, 1, -1).trim().split("\\s*,\\s*")).contains(pbInfoToAdd.trim())) {
			return oldValue;
		}

		String existing = StringUtils.substring(oldValue, 1, -1).trim();
		// "[]" or "[ ]" holds nothing, so the result is just "[TT1]", with no leading comma.
		if (existing.isEmpty()) {
			return "[" + pbInfoToAdd + "]";
		}

		// For example, "[TT1]" plus "TT2" gives "[TT1, TT2]".
		return "[" + existing + ", " + pbInfoToAdd + "]";
	}

	/**
	 * Removes the a problemInformation, given old value.
	 *
	 * @param oldValue
	 *            the old problemInformation value (must respect problemInformation format which is starting with
	 *            openning '[' and closing ']')
	 * @param pbInfoToRemove
	 *            the pbInfo to remove
	 * @return the updated problem information
	 */
	private static String removeProblemInformation(String oldValue, String pbInfoToRemove) {
		// A value not enclosed in [ ] is returned unchanged, null included.
		if (oldValue == null || oldValue.isEmpty() || !oldValue.startsWith("[") || !oldValue.endsWith("]")) {
			return oldValue;
		}

		StringBuilder sb = new StringBuilder();
		// Every matching entry is removed and the rest are rejoined with ", ". "[TT1,TT2 , TT1]"
		// minus "TT1" gives "[TT2]", and "[TT1]" minus "TT1" gives "[]".
		String[] values = StringUtils.substring(oldValue, 1, -1).split(",");
		for (String val : values) {
			String trimValue = val.trim();

			if (!trimValue.equals(pbInfoToRemove.trim())) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(trimValue);
			}
		}

		return "[" + sb.toString() + "]";
	}

	/**
	 * Gets the JDBC alarm forwarder.
	 *
	 * @param scenario
	 *            the scenario context
	 * @return the jdbcAlarmForwarder
	 */
	public final JDBCAlarmForwarder getJDBCAlarmForwarder(Scenario scenario) {
		// The forwarder is looked up once per instance and then cached. The bean name must already
		// be set, normally by computeStrings, and changing the name later has no effect. If
		// setting the uuid prefix fails, the error is only logged and the forwarder is still
		// cached and returned.
		if (jdbcAlarmForwarder == null) {
			jdbcAlarmForwarder = (JDBCAlarmForwarder)scenario.getVPApplicationContext().getBean(getJdbcAlarmForwarderName());
			try {
				jdbcAlarmForwarder.getAlarmDaoHelper().setUuidPrefix(UCA_UUID_PREFIX);
			} catch (AlarmForwarderException e) {
				LogHelper.logErrorDebug(LOG, "Cannot set prefix", e);
			}
		}

		return jdbcAlarmForwarder;
	}

	/**
	 * Gets the bean name of the jdbc alarm forwarder used to write alarms to
	 * the DB.
	 * 
	 * @return the jdbc alarm forwarder name
	 */
	public final String getJdbcAlarmForwarderName() {
		return jdbcAlarmForwarderName;
	}

	/**
	 * Sets the bean name of the jdbc alarm forwarder used to write alarms to
	 * the DB.
	 * 
	 * @param jdbcAlarmForwarderName
	 *            the jdbc alarm forwarder name
	 */
	public final void setJdbcAlarmForwarderName(String jdbcAlarmForwarderName) {
		this.jdbcAlarmForwarderName = jdbcAlarmForwarderName;
	}

	/**
	 * Access to the list of alarm update used for testing purpose.
	 *
	 * @return the written alarms
	 */
	public static synchronized List<AlarmBaseInterface> getWrittenAlarms() {

		// One list is shared by all instances. It is created on first access and filled only in
		// test mode.
		if (writtenAlarms == null) {
			writtenAlarms = new LinkedList<>();
		}

		return writtenAlarms;
	}

	/**
	 * Write the alarm in DB.
	 *
	 * @param scenario
	 *            the scenario
	 * @param a
	 *            the alarm
	 * @throws AlarmForwarderException
	 *             the alarm forwarder exception .
	 */
	private void write(Scenario scenario, AlarmBaseInterface a) throws AlarmForwarderException {

		if (isTestMode()) {

			getWrittenAlarms().add(a);

			if (LOG.isTraceEnabled()) {
				LOG.trace("write:\n" + a.toXMLString());
			}
		}

		// Test mode still forwards every write, so a forwarder bean must be resolvable even in
		// tests. The recorded copy is added before the forwarder is called, so it stays in the
		// list even if the write throws.
		getJDBCAlarmForwarder(scenario).write(a);
	}

}
