/*
 * Supplies a fixed actions configuration and the alarm and trouble ticket content that the action
 * factories ask for through CommonActionInterface. getActionsFromProperties builds three action
 * groups (DB as default, TeMIP, NMS) and getTroubleTicketActionsFromProperties builds a single
 * UTTL ticket action. newInstanceOfClass turns each configured class name into an object. The
 * calculate methods mostly read the reference event and cast it to Alarm, so they expect an Alarm
 * reference event and a Group rather than a PropagationGroup.
 */
package com.hp.uca.expert.vp.example;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.engine.exception.ConfigurationException;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.actions.simulator.NmsSimulatorActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.actions.uttl.UTTLTroubleTicketActionsFactory;
import com.hp.uca.expert.vp.common.core.CommonActionsFactoriesSelector;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.im.config.Action;
import com.hp.uca.expert.vp.im.config.Actions;
import com.hp.uca.expert.vp.im.config.AttributesMapping;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.vp.im.config.Strings;
import com.hp.uca.expert.vp.im.config.TroubleTicketAction;
import com.hp.uca.expert.vp.im.config.TroubleTicketActions;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * The problem of the example value pack: what a value pack's problem class does for the library. It configures
 * the action groups and computes the content of the alarms and trouble tickets from the group and event.
 */
public class ExampleProblem extends CommonActionsFactoriesSelector implements CommonActionInterface {

    /**
     * Set once by the constructor and returned by getScenario.
     */
    private final Scenario scenario;

    public ExampleProblem(Scenario scenario) {
        super(LoggerFactory.getLogger(ExampleProblem.class));
        this.scenario = scenario;
    }

    /**
     * Builds a configured action whose name doubles as its action reference and whose action class
     * is the factory's fully qualified name. keyValues is read as key, value pairs, so
     * ("jdbcAlarmForwarder", "jdbcAlarmForwarder") gives one StringItem; an odd count makes
     * keyValues[i + 1] read past the array and throw ArrayIndexOutOfBoundsException.
     */
    private static Action action(String name, Class<?> factory, String... keyValues) {
        Action action = new Action();
        action.setName(name);
        action.setActionReference(name);
        action.setActionClass(factory.getName());
        action.setStrings(new Strings());
        // Steps two at a time so that i is always a key and i + 1 its value.
        for (int i = 0; i < keyValues.length; i += 2) {
            action.getStrings().getString().add(new StringItem(keyValues[i], keyValues[i + 1]));
        }
        return action;
    }

    @Override
    protected Actions getActionsFromProperties() {
        Actions actions = new Actions();
        // The default is a group name, so it has to match the name of an action added below.
        actions.setDefault("DB");
        actions.getAction().add(action("DB", DBActionsFactory.class, "jdbcAlarmForwarder", "jdbcAlarmForwarder"));
        Action temip = action("TeMIP", TeMIPActionsFactory.class, "ocName", "example_oc");
        temip.setAttributesMapping(new AttributesMapping());
        // Maps the internal attribute "site" to the external "Site_Name"; AttributesMapper returns
        // "Site_Name" for "site", and the TeMIP test callback maps "Site_Name" back to "site".
        temip.getAttributesMapping().getAttribute().add(new StringItem("site", "Site_Name"));
        actions.getAction().add(temip);
        // The string value "DB" is the name of the first group defined above.
        actions.getAction().add(action("NMS", NmsSimulatorActionsFactory.class, "createAlarmTargetAction", "DB"));
        return actions;
    }

    @Override
    protected TroubleTicketActions getTroubleTicketActionsFromProperties() {
        // The only trouble ticket action; unlike the action groups, it carries no strings.
        TroubleTicketAction uttl = new TroubleTicketAction();
        uttl.setName("UTTL");
        uttl.setActionReference("UTTL");
        uttl.setActionClass(UTTLTroubleTicketActionsFactory.class.getName());
        TroubleTicketActions ttActions = new TroubleTicketActions();
        ttActions.getTroubleTicketAction().add(uttl);
        return ttActions;
    }

    @Override
    protected Object newInstanceOfClass(String className) throws ConfigurationException {
        try {
            // getDeclaredConstructor finds the no-argument constructor whatever its access. A
            // missing class, a missing constructor, a constructor that is not accessible or one
            // that throws all end up as one ConfigurationException whose message holds the cause's
            // text.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConfigurationException("Cannot instantiate " + className + ": " + e);
        }
    }

    @Override
    public Scenario getScenario() {
        return scenario;
    }

    @Override
    protected Map<String, String> getStringTags() {
        // The map has one entry, the trouble ticket system name tag mapped to "UTTL"; every other
        // tag name looks up to null.
        return Collections.singletonMap(getTTSystemNameTag(), "UTTL");
    }

    @Override
    public String getContextName() {
        return "ExampleContext";
    }

    @Override
    public PerceivedSeverity calculateAlarmSeverity(GroupBase group, Event referenceEvent) {
        // Uses the alarm's own severity when the event is an Alarm and its severity is set, and
        // MAJOR otherwise; the CRITICAL alarms of ExampleValuePack give CRITICAL.
        return (referenceEvent instanceof Alarm && ((Alarm) referenceEvent).getPerceivedSeverity() != null)
                ? ((Alarm) referenceEvent).getPerceivedSeverity() : PerceivedSeverity.MAJOR;
    }

    @Override
    public int calculateNumberOfTotalAlarms(GroupBase group) {
        // The cast throws ClassCastException for any GroupBase that is not a Group.
        return ((Group) group).getNumber();
    }

    @Override
    public Long calculateAlarmEventTime(GroupBase group, Event referenceEvent) {
        return referenceEvent.getEventTime();
    }

    @Override
    public String calculateAlarmManagedEntity(GroupBase group, Event referenceEvent) {
        // This method and the next two cast the event to Alarm, so a reference event that is not
        // an Alarm throws ClassCastException.
        return ((Alarm) referenceEvent).getOriginatingManagedEntity();
    }

    @Override
    public AlarmType calculateAlarmAlarmType(GroupBase group, Event referenceEvent) {
        return ((Alarm) referenceEvent).getAlarmType();
    }

    @Override
    public String calculateAlarmProbableCause(GroupBase group, Event referenceEvent) {
        return ((Alarm) referenceEvent).getProbableCause();
    }

    @Override
    public String calculateAlarmOperatorNote(GroupBase group, Event referenceEvent) {
        // For the group "<p>LinkDown</p><e>router-1</e>" this gives "Problem
        // <p>LinkDown</p><e>router-1</e>".
        return "Problem " + group.getName();
    }

    @Override
    public String calculateAlarmAdditionalText(GroupBase group, Event referenceEvent) {
        return "Raised by " + referenceEvent.getIdentifier();
    }

    @Override
    public String calculateAlarmUserText(GroupBase group, com.hp.uca.mediation.action.client.Action action,
            Event referenceEvent) {
        // The arguments are passed in the order action id, event identifier, group name, and that
        // order has to match the placeholders of PB_USER_TEXT_FORMAT.
        return String.format(IM_Service_AlarmRecognition.PB_USER_TEXT_FORMAT, action.getActionId(),
                referenceEvent.getIdentifier(), group.getName());
    }

    @Override
    public void calculateAlarmOtherAttribute(GroupBase group, com.hp.uca.mediation.action.client.Action action,
            Event referenceEvent) {
        // Sends the alarm's "site" custom field as a "site" command; the value is null when the
        // alarm has no such field.
        action.addCommand("site", ((Alarm) referenceEvent).getCustomFieldValue("site"));
    }

    @Override
    public boolean isMatchingEventCreatedByFramework(Scenario scenario, Event event) {
        // Gives the event's "userText" attribute name to the same service class that holds the
        // user text format; an event that is not an Alarm throws ClassCastException.
        return IM_Service_AlarmRecognition.isCreatedByProblemDetection((Alarm) event, "userText");
    }

    @Override
    public String getOcName(Event referenceEvent) {
        return null;
    }

    @Override
    public String calculateTTSummary(GroupBase group, Alarm referenceAlarm) {
        return "Problem " + group.getName();
    }

    @Override
    public String calculateTTDescription(GroupBase group, Alarm referenceAlarm) {
        return referenceAlarm.getAdditionalText();
    }

    @Override
    public String calculateTTLocation(GroupBase group, Alarm referenceAlarm) {
        return referenceAlarm.getCustomFieldValue("site");
    }

    @Override
    public String calculateTTFaultyEntity(GroupBase group, Alarm referenceAlarm) {
        return referenceAlarm.getOriginatingManagedEntity();
    }

    @Override
    public String calculateTTCustomerId(GroupBase group, Alarm referenceAlarm) {
        return "customer-1";
    }

    @Override
    public TroubleTicketPriority calculateTTPriority(GroupBase group, Alarm referenceAlarm) {
        // valueOf throws IllegalArgumentException when the priority string is not the name of a
        // TroubleTicketPriority constant, and NullPointerException when it is null.
        return TroubleTicketPriority.valueOf(getTTCreationPriority(referenceAlarm));
    }

    @Override
    public LinkedHashSet<String> calculateTTImpactedEntities(GroupBase group, Alarm referenceAlarm) {
        // LinkedHashSet keeps the entities in first-seen order and drops repeats, so two alarms on
        // router-1 and one on switch-7 give [router-1, switch-7].
        LinkedHashSet<String> entities = new LinkedHashSet<>();
        for (Alarm alarm : ((Group) group).getAlarmList()) {
            entities.add(alarm.getOriginatingManagedEntity());
        }
        return entities;
    }

    @Override
    public Set<TroubleTicketGroupInfo> calculateTTGroupInfos(GroupBase group, Alarm referenceAlarm) {
        // A single group info with key "group" and the group's name as its value.
        return Collections.singleton(new TroubleTicketGroupInfo("group", group.getName()));
    }
}
