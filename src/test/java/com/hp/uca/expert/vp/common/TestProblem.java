/*
 * Gives the tests a problem context whose inputs they control. CommonActionsFactoriesSelector
 * reads the configured actions, the trouble ticket actions and the string tags through the
 * overridden hooks, which return the public fields that each test fills before it instantiates the
 * factories. Factory classes are built by reflection from their configured class names. Each
 * CommonActionInterface calculation returns a fixed value or a simple value taken from the group
 * or event, so that tests can assert exactly what a factory put into its action or into the store.
 */
package com.hp.uca.expert.vp.common;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.engine.exception.ConfigurationException;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.vp.common.core.CommonActionsFactoriesSelector;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.flow.db.AlarmFlow;
import com.hp.uca.expert.vp.im.config.Action;
import com.hp.uca.expert.vp.im.config.Actions;
import com.hp.uca.expert.vp.im.config.Booleans;
import com.hp.uca.expert.vp.im.config.Longs;
import com.hp.uca.expert.vp.im.config.Strings;
import com.hp.uca.expert.vp.im.config.TroubleTicketActions;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Plays the value pack's problem class in the tests: each test sets its configuration, tags and computed values.
 */
public class TestProblem extends CommonActionsFactoriesSelector implements CommonActionInterface {

    /**
     * Returned by getContextName.
     */
    public static final String CONTEXT = "TestContext";

    /**
     * Returned by getScenario; the tests build it with newScenario so that it holds the forwarder
     * bean.
     */
    public final ScenarioImpl scenario;
    /** the configured actions; null when the configuration has none */
    public Actions actions = new Actions();
    /** the configured trouble ticket actions; null when the configuration has none */
    public TroubleTicketActions troubleTicketActions = new TroubleTicketActions();
    /**
     * Returned as the string tags of the context; tests fill it before instantiating the
     * factories.
     */
    public final Map<String, String> tags = new HashMap<>();
    /**
     * Returned for every group and event; the default MAJOR is the severity that
     * HistoryNavigationTest expects factories to send.
     */
    public PerceivedSeverity severity = PerceivedSeverity.MAJOR;

    public TestProblem(ScenarioImpl scenario) {
        // Gives the selector a logger named after this class.
        super(LoggerFactory.getLogger(TestProblem.class));
        this.scenario = scenario;
    }

    /**
     * A scenario whose application context holds a JDBC alarm forwarder bean "jdbcAlarmForwarder", with a value
     * pack and one db flow; the engine's dispatcher is emptied.
     */
    public static ScenarioImpl newScenario(String name) {
        ScenarioImpl scenario = new ScenarioImpl(name);
        // The bean is registered before refresh, because the context must be refreshed before
        // getBean can return it; tests fetch it as "jdbcAlarmForwarder" and pass that same name to
        // the DB factories as a string parameter.
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("jdbcAlarmForwarder", JDBCAlarmForwarder.class);
        context.refresh();
        scenario.setVPApplicationContext(context);
        scenario.getValuePack().setNameVersion("TestVP-1.0");
        // Registers one db flow named "dbFlow" in the value pack.
        scenario.getValuePack().getDbFlowsMap().put("dbFlow", new AlarmFlow("dbFlow"));
        // The dispatcher comes from the shared Bootstrap instance, so clearing its queue keeps a
        // test from seeing actions queued by earlier tests.
        Bootstrap.getInstance().getDispatcher().getQueue().clear();
        return scenario;
    }

    /** A configured action of this factory class, with empty parameter lists. */
    public static Action action(String name, Class<?> factoryClass) {
        Action action = new Action();
        action.setName(name);
        // The action reference is the same as the name.
        action.setActionReference(name);
        action.setActionClass(factoryClass.getName());
        // Empty parameter lists let callers add items, as with getStrings().getString().add(...),
        // without null checks.
        action.setBooleans(new Booleans());
        action.setLongs(new Longs());
        action.setStrings(new Strings());
        return action;
    }

    @Override
    protected Actions getActionsFromProperties() throws ConfigurationException {
        // A test that sets actions to null makes the selector meet a ConfigurationException, as a
        // configuration without actions would.
        if (actions == null) {
            throw new ConfigurationException("no actions");
        }
        return actions;
    }

    @Override
    protected TroubleTicketActions getTroubleTicketActionsFromProperties() throws ConfigurationException {
        // As with the actions, a null troubleTicketActions field gives a ConfigurationException.
        if (troubleTicketActions == null) {
            throw new ConfigurationException("no trouble ticket actions");
        }
        return troubleTicketActions;
    }

    @Override
    protected Object newInstanceOfClass(String className) throws ConfigurationException {
        try {
            // Uses the no-argument constructor. Every reflective failure (class not found, no such
            // constructor, no access, or an exception thrown by the constructor) becomes a
            // ConfigurationException carrying the exception's text.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConfigurationException(e.toString());
        }
    }

    @Override
    public Scenario getScenario() {
        return scenario;
    }

    @Override
    protected Map<String, String> getStringTags() {
        return tags;
    }

    @Override
    public String getContextName() {
        return CONTEXT;
    }

    @Override
    public PerceivedSeverity calculateAlarmSeverity(GroupBase group, Event referenceEvent) {
        return severity;
    }

    @Override
    public int calculateNumberOfTotalAlarms(GroupBase group) {
        // Handles a Group through getNumber; any other group is cast to PropagationGroup and uses
        // getAlarmNumber. For the problem alarm plus one sub alarm in HistoryNavigationTest, the
        // expected count is "2".
        return (group instanceof Group) ? ((Group) group).getNumber() : ((PropagationGroup) group).getAlarmNumber();
    }

    /**
     * From here to getOcName, each value is fixed or derived simply from the arguments, so that
     * factory output can be compared with literals.
     */
    @Override
    public Long calculateAlarmEventTime(GroupBase group, Event referenceEvent) {
        return 1000L;
    }

    @Override
    public String calculateAlarmManagedEntity(GroupBase group, Event referenceEvent) {
        return "entity";
    }

    @Override
    public AlarmType calculateAlarmAlarmType(GroupBase group, Event referenceEvent) {
        return AlarmType.COMMUNICATIONS_ALARM;
    }

    @Override
    public String calculateAlarmProbableCause(GroupBase group, Event referenceEvent) {
        return "cause";
    }

    @Override
    public String calculateAlarmOperatorNote(GroupBase group, Event referenceEvent) {
        return "note";
    }

    @Override
    public String calculateAlarmAdditionalText(GroupBase group, Event referenceEvent) {
        return "text";
    }

    @Override
    public String calculateAlarmUserText(GroupBase group, com.hp.uca.mediation.action.client.Action action,
            Event referenceEvent) {
        // Fills the problem-detection user text format of IM_Service_AlarmRecognition with the
        // action id, the reference event identifier and the group name, in that order.
        return String.format(IM_Service_AlarmRecognition.PB_USER_TEXT_FORMAT, action.getActionId(),
                referenceEvent.getIdentifier(), group.getName());
    }

    @Override
    public void calculateAlarmOtherAttribute(GroupBase group, com.hp.uca.mediation.action.client.Action action,
            Event referenceEvent) {
    }

    @Override
    public boolean isMatchingEventCreatedByFramework(Scenario scenario, Event event) {
        // Casts the event to Alarm, so only alarms may be passed, and lets problem-detection
        // recognition read the alarm's "userText" custom field.
        return IM_Service_AlarmRecognition.isCreatedByProblemDetection((Alarm) event, "userText");
    }

    @Override
    public String getOcName(Event referenceEvent) {
        // Null means that no TeMIP operation context is given for the alarm.
        return null;
    }

    /**
     * The trouble ticket calculations return fixed content, except for the group infos.
     */
    @Override
    public String calculateTTSummary(GroupBase group, Alarm referenceAlarm) {
        return "summary";
    }

    @Override
    public String calculateTTDescription(GroupBase group, Alarm referenceAlarm) {
        return "description";
    }

    @Override
    public String calculateTTLocation(GroupBase group, Alarm referenceAlarm) {
        return "location";
    }

    @Override
    public String calculateTTFaultyEntity(GroupBase group, Alarm referenceAlarm) {
        return "faulty";
    }

    @Override
    public String calculateTTCustomerId(GroupBase group, Alarm referenceAlarm) {
        return "customer";
    }

    @Override
    public TroubleTicketPriority calculateTTPriority(GroupBase group, Alarm referenceAlarm) {
        return TroubleTicketPriority.Major;
    }

    @Override
    public LinkedHashSet<String> calculateTTImpactedEntities(GroupBase group, Alarm referenceAlarm) {
        // The return type is a LinkedHashSet, so the single entity is copied into a new one.
        return new LinkedHashSet<>(Collections.singleton("entity"));
    }

    @Override
    public Set<TroubleTicketGroupInfo> calculateTTGroupInfos(GroupBase group, Alarm referenceAlarm) {
        // One group info, built from "group" and the group's name.
        return Collections.singleton(new TroubleTicketGroupInfo("group", group.getName()));
    }
}
