/*
 * Integration tests for the listeners and assertion helpers inherited from
 * InferenceMachineJUnitIntegrationTest. These cover problem and service alarms, groups,
 * qualifiers, grouping keys, navigation fields, DB transitions and propagation groups. Before each
 * test, a "pd" scenario is registered with Bootstrap and DBActionsFactory's written-alarm list is
 * emptied. A TestProblem gets a DB action whose string item names jdbcAlarmForwarder, its actions
 * are instantiated, and then the forwarder and DB flow are started. Problem alarms come from the
 * problem's internal factory, are taken off the dispatcher queue and are injected into the
 * scenario so that the listeners see them.
 */
package com.hp.uca.expert.vp.common.testmaterial;

import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.testmaterial.AlarmListener;
import com.hp.uca.expert.testmaterial.GroupListener;
import com.hp.uca.expert.testmaterial.PropagationGroupListener;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.mediation.action.client.Action;

import org.junit.Before;
import org.junit.Test;

public class ValuePackIntegrationTest extends InferenceMachineJUnitIntegrationTest {

    /**
     * Like Runnable but allowed to throw checked exceptions, so the lambdas can call helpers
     * declared with throws Exception.
     */
    private interface Check {
        void run() throws Exception;
    }

    private ScenarioImpl scenario;
    private TestProblem problem;
    /**
     * The name tags the problem "Down" and the entity "r1"; the listeners in these tests are built
     * from those same two parts.
     */
    private final Group group = new Group("<p>Down</p><e>r1</e>");

    /**
     * Passes only when the check throws AssertionError. fail() sits outside the try, so a check
     * that returns normally is not caught and makes the test fail, and any other exception
     * propagates.
     */
    private static void fails(Check check) throws Exception {
        try {
            check.run();
        } catch (AssertionError e) {
            return;
        }
        fail("the helper did not fail");
    }

    @Before
    public void registerScenario() throws Exception {
        scenario = TestProblem.newScenario("pd");
        // pdScenario is expected, in the first test, to be this same registered scenario.
        Bootstrap.getInstance().addScenario(PD_SCENARIO_BEAN_NAME, scenario);
        // The written-alarm list is reached statically, so it is cleared here to start each test
        // with no alarms left over.
        DBActionsFactory.getWrittenAlarms().clear();
        problem = new TestProblem(scenario);
        com.hp.uca.expert.vp.im.config.Action db = TestProblem.action("DB", DBActionsFactory.class);
        db.getStrings().getString().add(new StringItem("jdbcAlarmForwarder", "jdbcAlarmForwarder"));
        // The DB action is added before instantiateSupportedActions so that it is among the
        // actions instantiated.
        problem.actions.getAction().add(db);
        problem.instantiateSupportedActions(true, true);
        // This needs the DB action above; the first test expects the "dbFlow" flow to be started.
        checkForwarderAndStartDBFlow();
    }

    private Alarm createProblemAlarm(Alarm trigger) throws Exception {
        problem.chooseSupportedInternalActions(trigger, problem).createAlarm(new Action(), scenario, group, problem,
                trigger);
        // remove(0) rather than get(0) takes the alarm off the queue, so the next alarm created is
        // again at index 0.
        Alarm created = (Alarm) Bootstrap.getInstance().getDispatcher().getQueue().remove(0);
        // Injecting the alarm into the session is what lets the session's event listeners see it.
        scenario.inject(created);
        return created;
    }

    /** The problem alarm the factory creates for a group is taken by its listener and asserted as the group's. */
    @Test
    public void problemAlarmOfGroupThroughListeners() throws Exception {
        assertSame(scenario, pdScenario);
        assertTrue(scenario.getValuePack().getDbFlowsMap().get("dbFlow").isStarted());
        GroupListener groupListener = new GroupListener(group.getName());
        scenario.getGroups().addGroupListener(groupListener);
        AlarmListener listener = createAndAssignProblemAlarmListener("Down", "r1", scenario);
        Alarm created = createProblemAlarm(new Alarm("a1"));
        // Both the qualifier and the group's problem alarm are set, because the helpers below
        // check them separately.
        scenario.getGroups().setAs(group, created, Qualifier.ProblemAlarm);
        group.setProblemAlarm(created);
        assertEquals(created.getIdentifier(), listener.getAlarmId());
        assertProblemAlarmInGroup(groupListener, listener);
        assertSetAsQualifier(created, Qualifier.ProblemAlarm, scenario, group);
        assertPdNumbers("pd", 1, 0, 1, 0);
    }

    /** Listeners take the first alarm whose field holds their fragment: by trigger, by field name, by service. */
    @Test
    public void listenersMatchTheirFragment() throws Exception {
        // Both alarms below are triggered by "a1", so the "a9" listener matches neither. byTrigger
        // keeps the first alarm it caught when the second one arrives.
        AlarmListener other = createAndAssignProblemAlarmListenerUsingTriggerId("a9", "Down", "r1", scenario);
        AlarmListener byTrigger = createAndAssignProblemAlarmListenerUsingTriggerId("a1", "Down", "r1", scenario);
        Alarm first = createProblemAlarm(new Alarm("a1"));
        createProblemAlarm(new Alarm("a1"));
        assertNull(other.getAlarmId());
        assertEquals(first.getIdentifier(), byTrigger.getAlarmId());
        // This listener looks for "K" in field "key". s0 has "K" only in userText and is ignored,
        // while sa holds "xKx" in key and is caught, so a fragment inside the value is enough.
        ProblemAlarmListener byField = new ProblemAlarmListener("key", "K");
        AlarmListener service = createAndAssignServiceAlarmListener("Svc", "e", scenario);
        scenario.getSession().addEventListener(byField);
        Alarm s0 = new Alarm("s0");
        s0.setCustomFieldValue("userText", "K");
        scenario.inject(s0);
        Alarm sa = new Alarm("sa");
        sa.setCustomFieldValue("key", "xKx");
        // The service listener above, built from "Svc" and "e", catches sa through the propagation
        // group named in this text.
        sa.setCustomFieldValue("userText", String.format(IM_Service_AlarmRecognition.TP_USER_TEXT_FORMAT, "1", "t",
                "<p>Svc</p><e>e</e>"));
        scenario.inject(sa);
        assertEquals("sa", service.getAlarmId());
        assertEquals("sa", byField.getAlarmId());
    }

    /** The field, qualifier and group helpers fail when the expectation is not met. */
    @Test
    public void alarmHelpersFailOnMismatch() throws Exception {
        AlarmListener listener = createAndAssignProblemAlarmListener(group.getName(), scenario);
        GroupListener groupListener = new GroupListener(group.getName());
        scenario.getGroups().addGroupListener(groupListener);
        // No alarm exists yet, so there is no navigation field to match.
        fails(() -> assertNavigationField(listener, "x"));
        Alarm created = createProblemAlarm(new Alarm("a1"));
        // The qualifier is Trigger, not ProblemAlarm, so both problem-alarm helpers below fail.
        scenario.getGroups().setAs(group, created, Qualifier.Trigger);
        fails(() -> assertProblemAlarmInGroup(groupListener, listener));
        fails(() -> assertSetAsQualifier(created, Qualifier.ProblemAlarm, scenario, group));
        created.setCustomFieldValue(NAVIGATION_KEY, "n1");
        created.setCustomFieldValue(GROUPING_KEY, "pb_1 k1 k2");
        // The session is updated after the field changes so the listener's alarm carries the new
        // values.
        scenario.getSession().update(created);
        assertNavigationField(listener, "n1");
        fails(() -> assertNavigationField(listener, "n2"));
        assertGroupingKey(listener, "pb_1 k1 k2");
        // Given the alarm and only a part of its grouping key, the helper fails where the whole
        // key passes.
        fails(() -> assertGroupingKey(created, "k1"));
        assertGroupingKeyParentsNumber(listener, "pb_", 2);
        fails(() -> assertGroupingKeyParentsNumber(created, "pb_", 3));
        waitingForAlarmNavigationFieldHistoricalValue(listener, 1, 20, "n1");
        // "n2" is never set, no ticket "TT-1" is put on the group and no parent is added, so these
        // waits end in failures.
        fails(() -> waitingForAlarmNavigationFieldUpdate(listener, 1, 20, "n2"));
        fails(() -> waitingForProblemInformationOfGroup(group, 1, 20, "TT-1"));
        fails(() -> waitingForAlarmNumberOfParentsUpdate(listener, 1, 5, 1));
    }

    /** The transition count and propagation group helpers fail when the expectation is not met. */
    @Test
    public void dbAndPropagationHelpersFailOnMismatch() throws Exception {
        Alarm alarm = new Alarm("a1");
        // The non-internal actions include the DB action, and one transition is expected in the
        // alarm DB afterwards.
        problem.chooseSupportedActions(alarm, problem).createAlarm(new Action(), scenario, group, problem, alarm);
        assertEquals(1, assertTransitionNumberInAlarmDB(1).size());
        // With a count of 1, the two-argument form passes for (0, 1) and fails for (2, 3) and (0,
        // 0).
        assertTransitionNumberInAlarmDB(0, 1);
        fails(() -> assertTransitionNumberInAlarmDB(2));
        fails(() -> assertTransitionNumberInAlarmDB(2, 3));
        fails(() -> assertTransitionNumberInAlarmDB(0, 0));
        PropagationGroup pg = new PropagationGroup("<p>Svc</p><e>e</e>");
        PropagationGroupListener pgListener = new PropagationGroupListener(pg.getName());
        scenario.getPropagationGroups().addGroupListener(pgListener);
        scenario.getPropagationGroups().addGroup(pg);
        AlarmListener service = createAndAssignServiceAlarmListener(pg.getName(), scenario);
        alarm.setCustomFieldValue("userText", String.format(IM_Service_AlarmRecognition.TP_USER_TEXT_FORMAT, "1",
                "t", pg.getName()));
        scenario.inject(alarm);
        // The propagation group has no service alarm yet, so only a null expectation passes.
        assertServiceAlarmInPropagationGroup(pgListener, null);
        fails(() -> assertServiceAlarmInPropagationGroup(pgListener, service));
        fails(() -> assertRootCauseAlarmInPropagationGroup(pgListener, service));
        // Once a service alarm and one root cause are set, their checks pass. The whole subtree,
        // sub-service alarms and impacting states stay empty, so those helpers fail.
        pg.setServiceAlarm(alarm);
        pg.getRootCauseAlarmsMap().put("a1", alarm);
        assertServiceAlarmInPropagationGroup(pgListener, service);
        fails(() -> assertServiceAlarmInPropagationGroup(pgListener, null));
        assertRootCauseAlarmNumber(pgListener, 1);
        fails(() -> assertRootCauseAlarmNumber(pgListener, 2));
        fails(() -> assertWholeSubTreeRootCausesInPropagationGroup(pgListener, service));
        fails(() -> assertFirstLevelOfSubServiceAlarmsNumber(pgListener, 1));
        fails(() -> assertImpactingStateNumber(pgListener, 1));
    }
}
