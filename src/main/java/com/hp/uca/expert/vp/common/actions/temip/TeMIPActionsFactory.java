/*
 * Builds outbound alarm-management requests. Each public action method fills an Action with a
 * "directiveName", an "entityName" taken from the alarm identifier, and fields specific to that
 * directive. It then passes the name of a TeMIPActionsFactoryCallbacks method and its arguments to
 * createAndSetCallback, and returns the same Action. The compute* methods read the long, boolean
 * and string configuration lists into instance fields: the child-length limit, the Reference_Alarm
 * copy flags, the operation context name, the requester class, the user and the user id. Later
 * action calls read those fields, so configuration must be computed before actions are built.
 * Static helpers parse identifiers of the form "operation_context X alarm_object Y" into compact
 * ids and entity formats.
 */
package com.hp.uca.expert.vp.common.actions.temip;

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
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.interfaces.CommonActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.services.IM_Service_InternalAlarm;
import com.hp.uca.expert.vp.im.config.BooleanItem;
import com.hp.uca.expert.vp.im.config.LongItem;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on inherited helpers for the navigation key, attributes mapper, selected-alarm lookup,
 * grouping-key computation and callback wiring; only the request contents are decided here.
 */
public class TeMIPActionsFactory extends GroupingKeys implements SupportedActions {

    /**
     * Character limit on the selected alarm's existing Children text plus everything one
     * association request adds. A configured maxChildrenLength read in computeLongs overrides it.
     */
    private static final long DEFAULT_MAX_CHILDREN_LENGTH = 15000L;
    public static final String OC_NAME_KEYWORD = "ocName";
    public static final String MAX_CHILDREN_LENGTH_KEYWORD = "maxChildrenLength";
    public static final String COPY_REFERENCE_ALARM_ON_PB_ALARM_CREATION = "copyReferenceAlarmOnPbAlarmCreation";
    public static final String COPY_REFERENCE_ALARM_WHEN_NOT_PB_ALARM = "copyReferenceAlarmWhenNotPbAlarm";
    /**
     * Alarm object value put into the entity name when a new alarm is created under a known
     * operation context, giving for example "operation_context oc1 alarm_object 0".
     */
    private static final String DUMMY_ALARM_0 = "0";
    public static final String DEFAULT_RECOGNITION_FIELD = "userText";

    /**
     * Prefix placed before each compact child id in group and ungroup requests. For example, the
     * child id "OC1#42" is sent as "MASTER:C:TeMIP:OC1#42".
     */
    private static final String TEMIP_ASSOCIATION_FORMAT = "MASTER:C:TeMIP:";

    private static final Logger LOG = LoggerFactory.getLogger(TeMIPActionsFactory.class);

    /**
     * Template filled with the operation context name and then the alarm object. createAlarm uses
     * it directly, and getEntityNameFormat returns it for identifiers that are not in the expected
     * form.
     */
    protected final static String AO_ENTITY_FORMAT = "operation_context %s alarm_object %s";
    /**
     * Split positions in an identifier: indices 1 and 3 hold the operation context and alarm
     * object values, and indices 0 and 2 hold the two keywords. These positions hold only when the
     * identifier is four tokens separated by single spaces.
     */
    public static final int ALARM_OBJECT_CLASS_POSITION = 3;
    public static final int OPERATION_CONTEXT_CLASS_POSITION = 1;
    private static final int OPERATION_CONTEXT_POSITION = 0;
    private static final int ALARM_OBJECT_POSITION = 2;
    private String ocNameFromActionFactoryConfiguration;
    /**
     * The mutable settings keep these defaults until computeLongs, computeBooleans, computeStrings
     * or a setter changes them.
     */
    private long maxChildrenLength = DEFAULT_MAX_CHILDREN_LENGTH;
    private boolean copyReferenceAlarmOnPbAlarmCreation = true;
    private boolean copyReferenceAlarmWhenNotPbAlarm = true;

    public static final String SEPARATOR = "#";
    /**
     * Applied to the lower-cased identifier, so the keywords match in any case. The whole string
     * must match, and each ".*" may also span spaces.
     */
    public static final String TEMIP_ALARM_FORMAT_IDENTIFIER = "operation_context .* alarm_object .*";
    public static final String UTTL_CLASS_KEYWORD = "UTTL class";
    public static final String UTTL_CLASS_DEFAULT = "DOMAIN .uttl ELEMENT";

    private static final String USER_ID_KEYWORD = "userId";    
    /**
     * Stays null unless a "userId" string is configured. While it is null, addUserIdIfAbsent
     * builds a user id from each action id.
     */
    private String userIdFromActionFactoryConfiguration = null;
    
    private static final String USER_KEYWORD = "user";    
    private static final String DEFAULT_USER = "uca";
    /**
     * Sent as the SOAP_User command value. Only a non-blank configured "user" value replaces it.
     */
    private String user = DEFAULT_USER;
    
    /**
     * First part of the Requester value in handle, release and close requests; the ticket
     * identifier follows after one space.
     */
    private String uttlClass = UTTL_CLASS_DEFAULT;
    protected final static String ACK_USER_IDENTIFIER = "acknowledgementUserIdentifier";    
    protected final static String TERM_USER_IDENTIFIER = "terminationUserIdentifier"; 
    protected final static String HANDLED_USER_IDENTIFIER = "handledUserIdentifier"; 
    protected final static String RELEASE_USER_IDENTIFIER = "releaseUserIdentifier"; 
    protected final static String CLOSE_USER_IDENTIFIER = "closeUserIdentifier";
    
    /**
     * Sets "Pb" as the navigation key and makes userText the attribute used as the key during
     * recognition. It also loads internal-to-external attribute name pairs that createAlarm and
     * updateAlarm use to rename command keys.
     */
    public TeMIPActionsFactory() {
        setNavigationKey("Pb");

        //Default configuration
        setAttributeUsedForKeyDuringRecognition(DEFAULT_RECOGNITION_FIELD);
        getAttributesMapper().addAttribute(DEFAULT_RECOGNITION_FIELD, "User_Text");

        getAttributesMapper().addAttribute("perceivedSeverity", "Perceived_Severity");
        getAttributesMapper().addAttribute("additionalText", "Additional_Text");
        getAttributesMapper().addAttribute("alarmObjectOperatorNote", "Alarm_Object_Operator_Note");
        getAttributesMapper().addAttribute("userIdentifier", "User_Identifier");
        getAttributesMapper().addAttribute("eventTime", "Event_Time");
        
        //attributes for updates 
        getAttributesMapper().addAttribute(TERM_USER_IDENTIFIER, "Termination_User_Identifier");
        getAttributesMapper().addAttribute(ACK_USER_IDENTIFIER, "Acknowledgement_User_Identifier");
        getAttributesMapper().addAttribute(HANDLED_USER_IDENTIFIER, "Handled_User_Identifier");
        getAttributesMapper().addAttribute(RELEASE_USER_IDENTIFIER, "Release_User_Identifier");
        getAttributesMapper().addAttribute(CLOSE_USER_IDENTIFIER, "Close_User_Identifier");
    }
    
    @Override
    public String getDefaultSynchronizationKey() {
        // The actions built here put the target alarm under the command key entityName.
        // createAlarm replaces the synchronization key with a fixed text of its own.
        return "entityName";
    }

    /**
     * @param referenceAlarm
     * @return entityName format
     */
    public static String getEntityNameFormat(Alarm referenceAlarm) {
        // Used unchanged when the identifier does not match the expected form, so the lower-case
        // keywords apply.
        String format = AO_ENTITY_FORMAT;
        if (matchesTemipAlarmFormatIdentifier(referenceAlarm.getIdentifier())) {
            // keep the keywords as written in the identifier, replace the values by %s
            String[] s = referenceAlarm.getIdentifier().split(" ");
            // Keeps the keywords exactly as written and replaces both values with %s. For example,
            // "Operation_Context oc1 Alarm_Object 42" gives "Operation_Context %s Alarm_Object
            // %s".
            format = s[OPERATION_CONTEXT_POSITION] + " %s " + s[ALARM_OBJECT_POSITION] + " %s";
        }
        return format;
    }

    /**
     * Builds a TERMINATE request for the alarm identifier and registers terminateAlarmCallback
     * with the scenario, this action and the alarm.
     */
    @Override
    public Action terminateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "terminateAlarm()", alarm.getIdentifier());

        // SOAP_User is added only when the caller has not already put one in the action, because
        // the update is not forced.
        addOrUpdateCommand(action, "SOAP_User", user, false);        
        action.addCommand("directiveName", "TERMINATE");
        action.addCommand("entityName", alarm.getIdentifier());

        // Adds UserId after the directive entries; a UserId entry already in the action is kept.
        addUserIdIfAbsent(action);

        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "terminateAlarmCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "terminateAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a HANDLE request that names the trouble ticket in Requester. With the default class
     * and ticket TT-1, Requester is "DOMAIN .uttl ELEMENT TT-1". A null ticket is concatenated as
     * the text "null".
     */
    @Override
    public Action handleAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "handleAlarm()", alarm.getIdentifier());

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("handleAlarm(): Handling alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));

        action.addCommand("directiveName", "HANDLE");
        action.addCommand("entityName", alarm.getIdentifier());
        // Reads uttlClass through its getter, so a value set by configuration or by setUttlClass
        // is used.
        action.addCommand("Requester", getUttlClass() + " " + troubleTicketIdentifer);

        addUserIdIfAbsent(action);

        // The ticket identifier is passed as an extra callback argument after the alarm.
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "handleAlarmCallback", scenario, action, alarm, troubleTicketIdentifer);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "handleAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a RELEASE request with the same Requester rule as handleAlarm. The ticket is passed
     * on to releaseAlarmCallback.
     */
    @Override
    public Action releaseAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "releaseAlarm()", alarm.getIdentifier());

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("releaseAlarm(): Releasing alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));

        action.addCommand("directiveName", "RELEASE");
        action.addCommand("entityName", alarm.getIdentifier());
        action.addCommand("Requester", getUttlClass() + " " + troubleTicketIdentifer);
        addUserIdIfAbsent(action);
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "releaseAlarmCallback", scenario, action, alarm, troubleTicketIdentifer);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "releaseAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a CLOSE request with the same Requester rule as handleAlarm. The ticket is passed on
     * to closeAlarmCallback.
     */
    @Override
    public Action closeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "closeAlarm()", alarm.getIdentifier());

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("closeAlarm(): Closing alarm %s with trouble ticket %s", alarm.getIdentifier(), troubleTicketIdentifer));

        action.addCommand("directiveName", "CLOSE");
        action.addCommand("entityName", alarm.getIdentifier());
        action.addCommand("Requester", getUttlClass() + " " + troubleTicketIdentifer);
        addUserIdIfAbsent(action);

        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "closeAlarmCallback", scenario, action, alarm, troubleTicketIdentifer);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "closeAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a CLEARALARM request. It sets SOAP_User and UserId only when they are absent, then
     * registers clearAlarmCallback with the scenario, action and alarm.
     */
    @Override
    public Action clearAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "clearAlarm()", alarm.getIdentifier());

        addOrUpdateCommand(action, "SOAP_User", user, false);      
        action.addCommand("directiveName", "CLEARALARM");
        action.addCommand("entityName", alarm.getIdentifier());

        addUserIdIfAbsent(action);

        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "clearAlarmCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "clearAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds an ACKNOWLEDGE request. It follows the same SOAP_User, UserId and callback steps as
     * terminateAlarm.
     */
    @Override
    public Action acknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "acknowledgeAlarm()", alarm.getIdentifier());

        addOrUpdateCommand(action, "SOAP_User", user, false);
        action.addCommand("directiveName", "ACKNOWLEDGE");
        action.addCommand("entityName", alarm.getIdentifier());


        addUserIdIfAbsent(action);
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "acknowledgeAlarmCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "acknowledgeAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Without a configured user id, the value embeds the action id; action 17 gets "UCA EBC -
     * ActionId: 17". A configured id is used as it is for every action. Neither value overwrites
     * an existing UserId entry, because forceToUpdate is false.
     */
    private void addUserIdIfAbsent(Action action) {
        addOrUpdateCommand(action, "UserId", 
                (userIdFromActionFactoryConfiguration == null) ? "UCA EBC - ActionId: " + action.getActionId(): userIdFromActionFactoryConfiguration,false);
    }

    /**
     * Builds an UNACKNOWLEDGE request. It follows the same SOAP_User, UserId and callback steps as
     * acknowledgeAlarm.
     */
    @Override
    public Action unacknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "unacknowledgeAlarm()", alarm.getIdentifier());

        addOrUpdateCommand(action, "SOAP_User", user, false);        
        action.addCommand("directiveName", "UNACKNOWLEDGE");
        action.addCommand("entityName", alarm.getIdentifier());
        addUserIdIfAbsent(action);

        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "unacknowledgeAlarmCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "unacknowledgeAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a GROUPALARMS request that attaches children to the group's selected alarm. It
     * returns null instead of an action when no non-internal child remains, when
     * grouping-keys-only mode is on, when no child shares the selected alarm's source identifier,
     * or when the Children length limit is reached.
     */
    @Override
    public Action associateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "associateAlarmsForHistoryNavigation()", (children == null) ? "No child!" : children.toString());

        if (children != null) {
            // Copies the children into a new HashSet so that removing internal alarms never
            // changes the caller's collection. Children that are equal collapse into one entry.
            children = new HashSet<Alarm>(children);
            children.removeIf(new Predicate<Alarm>() {

                @Override
                public boolean test(Alarm a) {
                    return IM_Service_InternalAlarm.isInternal(a);
                }
            });
        }

        // This early return logs its exit even when trace is off, and it leaves the action without
        // any commands added here.
        if (children == null || children.isEmpty()) {
            LOG.debug("No valid child to associate! -> ignore call");
            LogHelper.exit(LOG, "associateAlarmsForHistoryNavigation()");
            return null;
        }

        addOrUpdateCommand(action, "SOAP_User", user, false);
        boolean cancelAction = false;
        Action returnedAction = null;

        // In grouping-keys-only mode no child entries are added and the method returns null.
        if (!isUseOnlyGroupingKeys()) {
            // computed future Children's length
            long futureChildrenLength = 0;
            // Starts the running total from the selected alarm's current Children text. The limit
            // therefore covers what is already stored plus what this request adds. A null Children
            // value starts the total at 0.
            if (getSelectedAlarm(group).getChildren() != null) {
                futureChildrenLength = getSelectedAlarm(group).getChildren().length();
            }
            String currentChild = null;

            action.addCommand("directiveName", "GROUPALARMS");
            action.addCommand("entityName", getSelectedAlarm(group).getIdentifier());
            for (Alarm child : children) {
                // group only alarms from the same sourceIdentifier as the selected alarm
                if ((child == getSelectedAlarm(group)) || (child.getSourceIdentifier() == null) || (!child.getSourceIdentifier().equals(getSelectedAlarm(group).getSourceIdentifier()))) {
                    if (LOG.isDebugEnabled())
                        LOG.debug("Child " + child.getIdentifier() + " ignored. sourceIdentifier=" + child.getSourceIdentifier());
                    continue;
                }
                currentChild = TEMIP_ASSOCIATION_FORMAT + computeAlarmId(child);
                action.addCommand("Child", currentChild);
                // Adds the entry length plus one separator. For example, "MASTER:C:TeMIP:OC1#42"
                // is 21 characters, so a starting total of 100 becomes 122, which is still under
                // the default 15000.
                futureChildrenLength += currentChild.length() + 1; // +1 for the separator
                // When the total reaches the limit, the child that crossed it has already been
                // added. The loop stops and cancelAction makes the method return null rather than
                // a partial action.
                if (futureChildrenLength < this.getMaxChildrenLength())
                    continue;
                else {
                    if (LOG.isDebugEnabled())
                        LOG.debug("Canceling Alarm association: \"Children\" reached Maximum length: " + this.getMaxChildrenLength());
                    cancelAction = true;
                    break;
                }
            }

            // currentChild stays null only when the source filter skipped every child. In that
            // case no request is worth sending.
            if (currentChild == null) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Canceling Alarm association: No child found");
                cancelAction = true;
            }

            if (!cancelAction) {
                // UserId is added only on the path that returns the action.
                addUserIdIfAbsent(action);

                returnedAction = action;
                // The callback receives the problem or propagation, the action, the selected alarm
                // and the filtered child set. Those are the children before the source filter, not
                // only the ones sent.
                createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "associateAlarmsForHistoryNavigationCallback", scenario, problemOrPropagation, action,
                        getSelectedAlarm(group), children);
            }
        } else {
            cancelAction = true;
            if (LOG.isDebugEnabled())
                LOG.debug("isUseOnlyGroupingKeys is true. cancel action");
        }

        // Any cancel path returns null, even though SOAP_User and earlier Child entries were
        // already written to the action.
        if (cancelAction)
            returnedAction = null;

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "associateAlarmsForHistoryNavigation()", (returnedAction == null) ? null : String.valueOf(returnedAction.getActionId()));

        return returnedAction;
    }

    /**
     * Builds an UNGROUPALARMS request. Unlike association, it applies no source filter or length
     * limit, and it returns null only when no non-internal child remains.
     */
    @Override
    public Action dissociateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group, Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "dissociateAlarmsForHistoryNavigation()", (children == null) ? "No child!" : children.toString());

        if (children != null) {
            // The same defensive copy and internal-alarm removal as in association.
            children = new HashSet<Alarm>(children);
            children.removeIf(new Predicate<Alarm>() {

                @Override
                public boolean test(Alarm a) {
                    return IM_Service_InternalAlarm.isInternal(a);
                }
            });
        }

        if (children == null || children.isEmpty()) {
            LOG.debug("No valid child to dissociate! -> ignore call");
            LogHelper.exit(LOG, "dissociateAlarmsForHistoryNavigation()");
            return null;
        }

        addOrUpdateCommand(action, "SOAP_User", user, false);
        action.addCommand("directiveName", "UNGROUPALARMS");
        action.addCommand("entityName", getSelectedAlarm(group).getIdentifier());
        // Every remaining child gets one Child entry in the same prefixed compact form used for
        // grouping.
        for (Alarm child : children) {
            action.addCommand("Child", TEMIP_ASSOCIATION_FORMAT + computeAlarmId(child));
        }

        addUserIdIfAbsent(action);

        // The callback is registered with no extra arguments.
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "dissociateAlarmsForHistoryNavigationCallback");

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "dissociateAlarmsForHistoryNavigation()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * 
     * @param a
     * @return TeMIP Alarm Id : OC_NAME#ALARM_OBJECT or the Original alarm identifier without the space chars
     */
    public static String computeAlarmId(Alarm a) {
        String alarmId = null;
        // For example, "operation_context oc1 alarm_object 42" gives "OC1#42"; only the operation
        // context value is upper-cased.
        if (matchesTemipAlarmFormatIdentifier(a.getIdentifier())) {
            String[] s = a.getIdentifier().split(" ");
            alarmId = s[OPERATION_CONTEXT_CLASS_POSITION].toUpperCase() + SEPARATOR + s[ALARM_OBJECT_CLASS_POSITION];
        } else
            alarmId = a.getIdentifier().replaceAll(" ", "");

        if (LOG.isTraceEnabled())
            LogHelper.method(LOG, "computeAlarmId()", alarmId);

        return alarmId;
    }

    /**
     * Checks, ignoring case, whether the identifier has the form
     * "operation_context ... alarm_object ...".
     * 
     * @param id
     *            : Alarm ID
     * @return true if matches
     */
    public static boolean matchesTemipAlarmFormatIdentifier(String id) {
        // Lower-cases first, so "OPERATION_CONTEXT a ALARM_OBJECT b" also matches. String.matches
        // requires the whole string to match the pattern.
        return id.toLowerCase().matches(TEMIP_ALARM_FORMAT_IDENTIFIER);
    }

    /**
     * Uses the same parsing as computeAlarmId but wraps the parts in the inherited grouping-key
     * tags. It returns null for identifiers not in the expected form, and there is no fallback
     * that strips spaces.
     */
    @Override
    public String computeAlarmIdForGroupingKeys(Alarm a, Scenario scenario) {
        String alarmId = null;
        if (matchesTemipAlarmFormatIdentifier(a.getIdentifier())) {
            String[] s = a.getIdentifier().split(" ");
            alarmId = GROUPING_KEYS_BEGIN_TAG + s[OPERATION_CONTEXT_CLASS_POSITION].toUpperCase() + GROUPING_KEYS_SEPARATOR_TAG + s[ALARM_OBJECT_CLASS_POSITION];
        }

        if (LOG.isTraceEnabled())
            LogHelper.method(LOG, "computeAlarmIdForGroupingKeys()", alarmId);

        return alarmId;
    }

    /**
     * Scans every configured long item. If a key appears twice, the later value wins. Keys other
     * than the two checked here are ignored.
     */
    @Override
    public void computeLongs() {
        if (getLongs() != null && getLongs().getLong() != null) {
            List<LongItem> longs = getLongs().getLong();
            for (LongItem longItem : longs) {
                if (longItem.getKey().equals(MAX_CHILDREN_LENGTH_KEYWORD)) {
                    maxChildrenLength = longItem.getValue();

                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting maxChildrenLength=" + maxChildrenLength);

                } else if (longItem.getKey().equals("createAlarmDelayForTest")) { 
                	// Goes to a static setter, so the delay applies through the callbacks class
                	// rather than to this instance alone.
                	TeMIPActionsFactoryCallbacks.setCreateDelayForTest(longItem.getValue());
                }
            }
        }
    }

    /**
     * Runs the inherited boolean handling first, then reads the two Reference_Alarm copy flags. A
     * flag whose key is absent keeps its default of true.
     */
    @Override
    public void computeBooleans() {
        super.computeBooleans();
        if (getBooleans() != null && getBooleans().getBoolean() != null) {
            List<BooleanItem> booleans = getBooleans().getBoolean();
            for (BooleanItem booleanItem : booleans) {
                if (booleanItem.getKey().equals(COPY_REFERENCE_ALARM_ON_PB_ALARM_CREATION)) {
                    copyReferenceAlarmOnPbAlarmCreation = booleanItem.isValue();

                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting copyReferenceAlarmOnPbAlarmCreation=" + copyReferenceAlarmOnPbAlarmCreation);

                } else if (booleanItem.getKey().equals(COPY_REFERENCE_ALARM_WHEN_NOT_PB_ALARM)) {
                    copyReferenceAlarmWhenNotPbAlarm = booleanItem.isValue();

                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting copyReferenceAlarmWhenNotPbAlarm=" + copyReferenceAlarmWhenNotPbAlarm);
                }
            }
        }
    }

    /**
     * Runs the inherited string handling first, then checks each item against four keys. The
     * checks are independent ifs, and a later duplicate key overrides an earlier one.
     */
    @Override
    public void computeStrings() {
        super.computeStrings();

        if (getStrings() != null && getStrings().getString() != null) {
            List<StringItem> strings = getStrings().getString();
            for (StringItem stringItem : strings) {
                if (stringItem.getKey().equals(OC_NAME_KEYWORD)) {
                    // Used by getOcName only when the problem or propagation supplies no name.
                    ocNameFromActionFactoryConfiguration = stringItem.getValue();

                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting ocNameFromActionFactoryConfiguration=" + ocNameFromActionFactoryConfiguration);
                }

                if (stringItem.getKey().equals(UTTL_CLASS_KEYWORD)) {
                    uttlClass = stringItem.getValue();

                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting uttlClass=" + uttlClass);
                }

                
                if (stringItem.getKey().equals(USER_ID_KEYWORD)) {
                    // Stored as given, even when blank. Any non-null value then replaces the
                    // per-action id built in addUserIdIfAbsent.
                    userIdFromActionFactoryConfiguration =  stringItem.getValue();
                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting UserId=" + userIdFromActionFactoryConfiguration);
                }
                
                
                if (stringItem.getKey().equals(USER_KEYWORD)) {
                    String userFromCfg =  stringItem.getValue();
                    // Trims the value before storing it: "  ops  " becomes "ops", while a blank or
                    // null value keeps the previous user. The debug line logs the user that ends
                    // up in effect.
                    if((userFromCfg != null) && (userFromCfg.trim().length() > 0))
                        user = userFromCfg.trim(); 
                    if (LOG.isDebugEnabled())
                        LOG.debug("Setting User=" + user);
                }
                
            }
        }
    }

    /**
     * Returns the operation context value at index 1 exactly as written, without upper-casing.
     * Returns null when the identifier is not in the expected form.
     */
    protected static String extractOcNameFromAlarm(Alarm alarm) {
        if (matchesTemipAlarmFormatIdentifier(alarm.getIdentifier())) {
            String[] s = alarm.getIdentifier().split(" ");
            return s[OPERATION_CONTEXT_CLASS_POSITION];
        }
        return null;
    }

    /**
     * Returns the alarm object value at index 3, or null when the identifier is not in the
     * expected form.
     */
    protected static String extractAlarmId(Alarm alarm) {
        if (matchesTemipAlarmFormatIdentifier(alarm.getIdentifier())) {
            String[] s = alarm.getIdentifier().split(" ");
            return s[ALARM_OBJECT_CLASS_POSITION];
        }
        return null;
    }

    public long getMaxChildrenLength() {
        return maxChildrenLength;
    }

    public boolean isCopyReferenceAlarmOnPbAlarmCreation() {
        return copyReferenceAlarmOnPbAlarmCreation;
    }

    public boolean isCopyReferenceAlarmWhenNotPbAlarm() {
        return copyReferenceAlarmWhenNotPbAlarm;
    }

    public String getOcNameFromActionFactoryConfiguration() {
        return ocNameFromActionFactoryConfiguration;
    }

    public void setOcNameFromActionFactoryConfiguration(String ocNameFromActionFactoryConfiguration) {
        this.ocNameFromActionFactoryConfiguration = ocNameFromActionFactoryConfiguration;
    }

    /**
     * Builds a SET request that writes the navigation key ("Pb" as set in the constructor) and
     * Grouping_Keys according to the qualifier. Internal alarms get null instead of an action.
     */
    @Override
    public Action setHistoryNavigation(Action action, Scenario scenario, Alarm alarm, QualifierInterface<?> qualifier) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "setHistoryNavigation()", alarm.getIdentifier());

        if (IM_Service_InternalAlarm.isInternal(alarm)) {
            LOG.warn("Asking HistoryNavigation on InternalAlarm ({}), which is forbidden -> ignore call.", alarm.getIdentifier());
            LogHelper.exit(LOG, "setHistoryNavigation()");
            return null;
        }

        addOrUpdateCommand(action, "SOAP_User", user, false);
        PerceivedSeverity perceivedSeverity = null;
        String groupingKeys = "";
        action.addCommand("directiveName", "SET");
        action.addCommand("entityName", alarm.getIdentifier());
        if (qualifier instanceof Qualifier) {
            Qualifier q = (Qualifier) qualifier;

            switch (q) {

            // No sends empty strings for both the navigation key and Grouping_Keys.
            case No:
                action.addCommand(getNavigationKey(), "");
                action.addCommand("Grouping_Keys", groupingKeys);
                break;

            case ProblemAlarm:
            case SubProblemAlarm:
                action.addCommand(getNavigationKey(), q.toString());
                // Grouping_Keys is left out, not sent empty, when computeGroupingKeys returns an
                // empty string.
                groupingKeys = computeGroupingKeys(scenario, alarm, q);
                if (!groupingKeys.isEmpty())
                    action.addCommand("Grouping_Keys", groupingKeys);

                // Looks up groups where the alarm is set as ProblemAlarm, also for
                // SubProblemAlarm. When there is no such group, only the key fields are sent.
                Set<Group> groups = scenario.getGroups().getGroupsWhereAlarmSetAs(alarm, Qualifier.ProblemAlarm);

                if ((groups == null) || groups.isEmpty()) {
                    break;
                }

                // only the first group is used
                for (Iterator<Group> iterator = groups.iterator(); iterator.hasNext();) {
                    // The unconditional break means only the first group returned by the set's
                    // iterator is used.
                    Group group = iterator.next();
                    CommonActionInterface problem = (CommonActionInterface) group.getProblemContext().getProblem();

                    // Severity is sent only while some alarms are not cleared. With a group number
                    // of 3, 2 cleared alarms still send a severity, and 3 cleared alarms send
                    // none.
                    if (group.getNbClearedAlarms() < group.getNumber()) {
                        perceivedSeverity = problem.calculateAlarmSeverity(group, group.getTriggerEvent());
                        action.addCommand("Perceived_Severity", perceivedSeverity.toString());
                    }

                    // The acknowledged, cleared and outstanding counters come from the group,
                    // while the total comes from the problem's own calculation.
                    action.addCommand("Number_Of_Acknowledged_Alarms", String.valueOf(group.getNbAcknowledgedAlarms()));
                    action.addCommand("Number_Of_Cleared_Alarms", String.valueOf(group.getNbClearedAlarms()));
                    action.addCommand("Number_Of_Outstanding_Alarms", String.valueOf(group.getNbNotAcknowledgedAlarms()));
                    action.addCommand("Number_Of_Total_Alarms", String.valueOf(problem.calculateNumberOfTotalAlarms(group)));

                    break;
                }
                break;

            // Any other problem qualifier sends its name and its grouping keys, if any, with no
            // group counters.
            default:
                // For Trivial Key(s)
                action.addCommand(getNavigationKey(), q.toString());
                // compute Grouping Keys if any
                groupingKeys = computeGroupingKeys(scenario, alarm, q);
                if (!groupingKeys.isEmpty())
                    action.addCommand("Grouping_Keys", groupingKeys);
                break;
            }
        } else if (qualifier instanceof PropagationQualifier) {
            PropagationQualifier q = (PropagationQualifier) qualifier;
            switch (q) {

            case No:
                action.addCommand(getNavigationKey(), "");
                action.addCommand("Grouping_Keys", groupingKeys);
                break;

            case ServiceAlarm:
            case SubServiceAlarm:
                action.addCommand(getNavigationKey(), q.toString());
                // compute Grouping Keys if any
                groupingKeys = computeGroupingKeys(scenario, alarm, q);
                if (!groupingKeys.isEmpty())
                    action.addCommand("Grouping_Keys", groupingKeys);

                // Looks up groups where the alarm is set as ServiceAlarm, also for
                // SubServiceAlarm.
                Set<PropagationGroup> groups = scenario.getPropagationGroups().getGroupsWhereAlarmSetAs(alarm, PropagationQualifier.ServiceAlarm);

                if ((groups == null) || groups.isEmpty()) {
                    break;
                }

                // only the first group is used
                for (Iterator<PropagationGroup> iterator = groups.iterator(); iterator.hasNext();) {
                    PropagationGroup group = iterator.next();
                    CommonActionInterface propagation = (CommonActionInterface) group.getPropagationContext().getPropagation();

                    if (group.getNbClearedAlarms() < group.getAlarmNumber()) {
                        perceivedSeverity = propagation.calculateAlarmSeverity(group, null);
                        action.addCommand("Perceived_Severity", perceivedSeverity.toString());
                    }

                    action.addCommand("Number_Of_Acknowledged_Alarms", String.valueOf(group.getNbAcknowledgedAlarms()));
                    action.addCommand("Number_Of_Cleared_Alarms", String.valueOf(group.getNbClearedAlarms()));
                    action.addCommand("Number_Of_Outstanding_Alarms", String.valueOf(group.getNbNotAcknowledgedAlarms()));
                    action.addCommand("Number_Of_Total_Alarms", String.valueOf(propagation.calculateNumberOfTotalAlarms(group)));

                    break;
                }
                break;

            default:
                // For Trivial Key(s)
                action.addCommand(getNavigationKey(), q.toString());
                // compute Grouping Keys if any
                groupingKeys = computeGroupingKeys(scenario, alarm, q);
                if (!groupingKeys.isEmpty())
                    action.addCommand("Grouping_Keys", groupingKeys);
                break;
            }
        } else {
            // Any other qualifier type sends its toString as the navigation value, with an empty
            // Grouping_Keys.
            action.addCommand(getNavigationKey(), qualifier.toString());
            action.addCommand("Grouping_Keys", groupingKeys);
        }

        // No UserId entry is added to this request.
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "setHistoryNavigationCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "setHistoryNavigation()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Builds a CREATE request whose fields come from the problem or propagation. Each optional
     * calculated attribute is added only when it is non-null. Keys are then renamed through the
     * attributes mapper and createAlarmCallback is registered.
     */
    @Override
    public Action createAlarm(Action action, Scenario scenario, GroupBase group, CommonActionInterface problemOrPropagation, Event referenceEvent) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "createAlarm()", (referenceEvent == null) ? "No referenceEvent!" : referenceEvent.getIdentifier());

        addOrUpdateCommand(action, "SOAP_User", user, false);
        action.addCommand("directiveName", "CREATE");

        String sValue = null;

        // Event_Time is the calculated long value written as decimal text.
        Long eTime = problemOrPropagation.calculateAlarmEventTime(group, referenceEvent);
        if (eTime != null)
            action.addCommand("Event_Time", eTime.toString());
        else if (LOG.isDebugEnabled())
            LOG.debug("No Event_Time because calculateAlarmEventTime() returned null");

        // TeMIP IM Creation field
        String ocName = getOcName(problemOrPropagation, referenceEvent);
        // With an OC name, the target is a new alarm under that context; "oc1" gives
        // "operation_context oc1 alarm_object 0".
        if (ocName != null && !ocName.isEmpty()) {
            String entity = String.format(AO_ENTITY_FORMAT, ocName, DUMMY_ALARM_0);
            action.addCommand("entityName", entity);
        } else {
            // Without an OC name, the target is the reference alarm's identifier when the
            // reference is an alarm. Otherwise it is the group name.
            if ((referenceEvent != null) && (referenceEvent instanceof Alarm)) {
                action.addCommand("entityName", referenceEvent.getIdentifier());

            } else {
                action.addCommand("entityName", group.getName());
            }
        }

        // Notification_Identifier is copied only from an alarm reference that has one.
        if ((referenceEvent != null) && (referenceEvent instanceof Alarm)) {
            if (((Alarm) referenceEvent).getNotificationIdentifier() != null)
                action.addCommand("Notification_Identifier", ((Alarm) referenceEvent).getNotificationIdentifier());
        }

        sValue = problemOrPropagation.calculateAlarmManagedEntity(group, referenceEvent);
        if (sValue != null)
            action.addCommand("Managed_Object", sValue);
        else if (LOG.isDebugEnabled())
            LOG.debug("No Managed_Object because calculateAlarmManagedEntity() returned null");

        PerceivedSeverity pSev = problemOrPropagation.calculateAlarmSeverity(group, referenceEvent);
        if (pSev != null)
            action.addCommand("Perceived_Severity", pSev.toString());
        else if (LOG.isDebugEnabled())
            LOG.debug("No Perceived_Severity because calculateAlarmSeverity() returned null");

        AlarmType aType = problemOrPropagation.calculateAlarmAlarmType(group, referenceEvent);
        if (aType != null)
            action.addCommand("Alarm_Type", aType.toString());
        else if (LOG.isDebugEnabled())
            LOG.debug("No Alarm_Type because calculateAlarmAlarmType() returned null");

        sValue = problemOrPropagation.calculateAlarmProbableCause(group, referenceEvent);
        if (sValue != null)
            action.addCommand("Probable_Cause", sValue);
        else if (LOG.isDebugEnabled())
            LOG.debug("No Probable_Cause because calculateAlarmProbableCause() returned null");

        sValue = problemOrPropagation.calculateAlarmOperatorNote(group, referenceEvent);
        if (sValue != null)
            action.addCommand("Alarm_Object_Operator_Note", sValue);
        else if (LOG.isDebugEnabled())
            LOG.debug("No Alarm_Object_Operator_Note because calculateAlarmOperatorNote() returned null");

        sValue = problemOrPropagation.calculateAlarmAdditionalText(group, referenceEvent);
        if (sValue != null)
            action.addCommand("Additional_Text", sValue);
        else if (LOG.isDebugEnabled())
            LOG.debug("No Additional_Text because calculateAlarmAdditionalText() returned null");

        // Copy the reference alarm identifier in "Reference_Alarm"
        if ((referenceEvent != null) && (referenceEvent instanceof Alarm)) {
            // When the first flag is true, any alarm reference is copied into Reference_Alarm.
            // Otherwise the reference is copied only when the second flag is true and the event
            // was not created by the framework.
            if (copyReferenceAlarmOnPbAlarmCreation) {
                action.addCommand("Reference_Alarm", referenceEvent.getIdentifier());
            } else if (copyReferenceAlarmWhenNotPbAlarm && !(problemOrPropagation.isMatchingEventCreatedByFramework(scenario, referenceEvent))) {
                action.addCommand("Reference_Alarm", referenceEvent.getIdentifier());
            }
        }

        // The action is passed in, so the user text calculation can inspect the entries added so
        // far.
        sValue = problemOrPropagation.calculateAlarmUserText(group, action, referenceEvent);

        // The key for the user text comes from the inherited
        // getAttributeUsedForKeyPbAlarmCreation, and the mapper loop below may rename it.
        if (sValue != null)
            action.addCommand(getAttributeUsedForKeyPbAlarmCreation(), sValue);
        else if (LOG.isDebugEnabled())
            LOG.debug("No userText because calculateAlarmUserText() returned null");

        // The problem or propagation may add further entries directly to the action. This call
        // comes before the renaming loop, so those keys are renamed too.
        problemOrPropagation.calculateAlarmOtherAttribute(group, action, referenceEvent);

        // override attribute keys with the external names from the attributes mapper
        for (ActionRequest.Command.Entry e : action.getCommand().getEntry()) {
            // A key mapped in the constructor, such as perceivedSeverity, is renamed to
            // Perceived_Severity. A key whose external name equals the key is left unchanged.
            String externalAttr = getAttributesMapper().getExternalAttribute(e.getKey());
            if (!e.getKey().equals(externalAttr)) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Converting key " + e.getKey() + " to " + externalAttr);
                e.setKey(externalAttr);
            }
        }

        // The callback receives an empty string rather than null when no OC name was found.
        if (ocName == null)
            ocName = "";
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "createAlarmCallback", scenario, problemOrPropagation, action, referenceEvent, ocName, this);

        // Overrides the default entityName synchronization key with a fixed text.
        action.setSynchronizationKey("No Synchronization Key");

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "createAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    /**
     * Prefers the OC name supplied by the problem or propagation and falls back to configuration
     * when that is null or empty. It can still return null when neither is set, and createAlarm
     * handles that case.
     */
    public String getOcName(CommonActionInterface problemOrPropagation, Event referenceEvent) {
        String ocName = problemOrPropagation.getOcName(referenceEvent);

        // fall back to the OC name from the action factory configuration
        if (ocName == null || ocName.isEmpty())
            ocName = getOcNameFromActionFactoryConfiguration();

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "getOcName()", ocName);

        return ocName;
    }

    @Override
    public Action deleteAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "deleteAlarm()", alarm.getIdentifier());

        // Sends DELETE with State set to AnyState. No SOAP_User or UserId entries are added here.
        action.addCommand("directiveName", "DELETE");
        action.addCommand("entityName", alarm.getIdentifier());
        action.addCommand("State", "AnyState");

        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "deleteAlarmCallback", scenario, action, alarm);

        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "deleteAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

    @Override
    public Action updateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation, final List<CommonActions.KV> attributes) throws Exception {
        if (LOG.isTraceEnabled())
            LogHelper.enter(LOG, "updateAlarm()", alarm.getIdentifier());

        action.addCommand("directiveName", "SET");
        action.addCommand("entityName", alarm.getIdentifier());
        for (CommonActions.KV kv : attributes) {
            String externalAttr = getAttributesMapper().getExternalAttribute(kv.getKey());
            action.addCommand(externalAttr, kv.getValue());
        }
        createAndSetCallback(action, scenario, TeMIPActionsFactoryCallbacks.class, "updateAlarmCallback", scenario, action, alarm, this);
        if (LOG.isTraceEnabled())
            LogHelper.exit(LOG, "updateAlarm()", String.valueOf(action.getActionId()));

        return action;
    }

	public String getUser() {
		return user;
	}

	/**
	 * Looks for the first entry with an equal key. If one exists, its value changes only when
	 * forceToUpdate is true, and nothing is appended; otherwise one new entry is appended. Every
	 * call here passes false, so a value the caller set earlier, such as SOAP_User=ops, survives a
	 * later call with uca.
	 */
	protected static void addOrUpdateCommand(Action action, String key, String value, boolean forceToUpdate) {
	    final ActionRequest.Command cmd = action.getCommand();
	    final List<ActionRequest.Command.Entry> enL = cmd.getEntry();
	    ActionRequest.Command.Entry en;

	    for (Iterator<ActionRequest.Command.Entry> iterator = enL.iterator(); iterator
	            .hasNext();) {
	        en = iterator.next();
	        if (en.getKey().equals(key))
	        {
	            if (forceToUpdate) {
	                en.setValue(value);
	            }
	            return;
	        }
	    }
	    action.addCommand(key, value);
	}

	public String getUttlClass() {
		return uttlClass;
	}

	public void setUttlClass(String uttlClass) {
		this.uttlClass = uttlClass;
	}
}
