/*
 * Tests for the internal action factory, which does not store alarms but puts `InternalAlarm` and
 * `AlarmChange` objects on the dispatcher queue of the `Bootstrap` instance. `setUp` builds a
 * test-mode factory for alarm "a1" and empties the static `writtenAlarms` list. The assertions
 * read the queue back, mostly through `changes()`, which renders each change as "id:name=value"
 * entries joined by spaces. The last test switches off dispatching in test mode, then builds a
 * second, non-test problem to compare both paths.
 */
package com.hp.uca.expert.vp.common.actions.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmChange;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.interfaces.CommonActions.KV;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class InternalActionsFactoryTest {

    private final ScenarioImpl scenario = TestProblem.newScenario("internal");
    private final TestProblem problem = new TestProblem(scenario);
    /**
     * This is the same queue the factory writes to. The test reads it directly instead of going
     * through the engine.
     */
    private final List<Object> queue = Bootstrap.getInstance().getDispatcher().getQueue();
    private final Alarm alarm = new Alarm("a1");
    private SupportedActions factory;

    @Before
    public void setUp() throws Exception {
        problem.instantiateSupportedActions(true, true);
        factory = problem.chooseSupportedInternalActions(alarm, problem);
        // `writtenAlarms` is static and outlives test instances, so it is emptied here. The size
        // and equality assertions then count only this test's writes.
        InternalActionsFactory.writtenAlarms.clear();
    }

    /**
     * Casts every queued element to `AlarmChange`, so call it only when no `InternalAlarm` is
     * queued. The attribute pairs of one change are joined with no separator, and a change with no
     * attributes renders as "a1:" alone.
     */
    private String changes() {
        return queue.stream().map(o -> ((AlarmChange) o).getIdentifier() + ":" + ((AlarmChange) o).getAttributeChanges()
                .getAttributeChange().stream().map(c -> c.getName() + "=" + c.getNewValue()).collect(Collectors.joining()))
                .collect(Collectors.joining(" "));
    }

    /** createAlarm enqueues a new internal alarm computed by the problem. */
    @Test
    public void createAlarmEnqueuesInternalAlarm() throws Exception {
        alarm.setCustomFieldValue("site", "Paris");
        // The reference alarm is acknowledged, yet the created alarm starts `NOT_ACKNOWLEDGED`:
        // custom fields such as "site" are copied, the operator state is not.
        alarm.setOperatorState(OperatorState.ACKNOWLEDGED);
        Action action = new Action();
        action.addCommand("extra", "x");
        Group group = new Group("g");
        factory.createAlarm(action, scenario, group, problem, alarm);
        InternalAlarm created = (InternalAlarm) queue.get(0);
        assertTrue(InternalActionsFactory.matchesInternalAlarmFormatIdentifier(created.getIdentifier()));
        assertEquals("UCA-INTERNAL", created.getSourceIdentifier());
        assertEquals(OperatorState.NOT_ACKNOWLEDGED, created.getOperatorState());
        assertEquals(PerceivedSeverity.MAJOR, created.getPerceivedSeverity());
        assertEquals("Paris", created.getCustomFieldValue("site"));
        assertEquals("x", created.getCustomFieldValue("extra"));
        // The created alarm's "userText" equals what the problem itself computes for the same
        // group, action and reference.
        assertEquals(problem.calculateAlarmUserText(group, action, alarm), created.getCustomFieldValue("userText"));
        assertEquals(Collections.singletonList(created), InternalActionsFactory.writtenAlarms);
    }

    /** The other actions enqueue their change. */
    @Test
    public void alarmActionsEnqueueChanges() throws Exception {
        factory.updateAlarm(new Action(), scenario, alarm, problem, Collections.singletonList(new KV("site", "Lyon")));
        factory.acknowledgeAlarm(new Action(), scenario, alarm, problem);
        factory.unacknowledgeAlarm(new Action(), scenario, alarm, problem);
        factory.terminateAlarm(new Action(), scenario, alarm, problem);
        factory.clearAlarm(new Action(), scenario, alarm, problem);
        factory.closeAlarm(new Action(), scenario, alarm, problem, "TT1");
        factory.deleteAlarm(new Action(), scenario, alarm, problem);
        // Changes are queued in call order, one per action. Delete queues a change with no
        // attribute, hence the trailing "a1:".
        assertEquals("a1:site=Lyon a1:operatorState=ACKNOWLEDGED a1:operatorState=NOT_ACKNOWLEDGED "
                + "a1:operatorState=TERMINATED a1:networkState=CLEARED a1:problemState=CLOSED a1:", changes());
    }

    /**
     * Empties the queue, sets the starting problem information and runs one action. It then strips
     * the prefixes, so "a1:problemState=HANDLED a1:problemInformation=[TT1]" becomes "HANDLED
     * [TT1]".
     */
    private String ticket(boolean handle, String problemInformation, String ticket) throws Exception {
        queue.clear();
        alarm.setProblemInformation(problemInformation);
        if (handle) {
            factory.handleAlarm(new Action(), scenario, alarm, problem, ticket);
        } else {
            factory.releaseAlarm(new Action(), scenario, alarm, problem, ticket);
        }
        return changes().replace("a1:problemState=", "").replace(" a1:problemInformation=", " ");
    }

    /** handle/release add (once) or remove the ticket in the "[a, b]" problem information. */
    @Test
    public void problemInformationAddAndRemove() throws Exception {
        // Null problem information counts as an empty list, so handling gives "[TT1]".
        assertEquals("HANDLED [TT1]", ticket(true, null, "TT1"));
        assertEquals("HANDLED [TT1, TT2]", ticket(true, "[TT1]", "TT2"));
        assertEquals("HANDLED [TT1, TT2]", ticket(true, "[TT1, TT2]", "TT2"));
        // "TT1" is added beside "TT10" because tickets are compared whole, not by prefix.
        assertEquals("HANDLED [TT10, TT1]", ticket(true, "[TT10]", "TT1"));
        // "[ ]" with only a blank inside is read as an empty list.
        assertEquals("HANDLED [TT2]", ticket(true, "[ ]", "TT2"));
        assertEquals("HANDLED [TT2]", ticket(true, "bad", "TT2"));
        assertEquals("NOT_HANDLED [TT2]", ticket(false, "[TT1, TT2]", "TT1"));
        assertEquals("NOT_HANDLED []", ticket(false, "[TT1]", "TT1"));
        // Release leaves a value not in list form ("bad") untouched, while handle replaces it, as
        // the line above "bad" in this test shows.
        assertEquals("NOT_HANDLED bad", ticket(false, "bad", "TT1"));
    }

    /** Test mode keeps writtenAlarms and dispatches unless doDispatchInTest is off; otherwise it only dispatches. */
    @Test
    public void forwardInAndOutOfTestMode() throws Exception {
        ((InternalActionsFactory) factory).doDispatchInTest = false;
        // With dispatching off in test mode, the clear is recorded in `writtenAlarms` but nothing
        // reaches the queue.
        factory.clearAlarm(new Action(), scenario, alarm, problem);
        assertEquals(1, InternalActionsFactory.writtenAlarms.size());
        assertTrue(queue.isEmpty());
        // A second problem built outside test mode dispatches the change. `writtenAlarms` stays at
        // one, so it records only test-mode writes.
        TestProblem live = new TestProblem(scenario);
        live.instantiateSupportedActions(false, true);
        live.chooseSupportedInternalActions(alarm, live).clearAlarm(new Action(), scenario, alarm, live);
        assertEquals(1, InternalActionsFactory.writtenAlarms.size());
        assertEquals("a1:networkState=CLEARED", changes());
    }
}
