/*
 * Checks the TeMIP trouble-ticket callbacks through their test entry points by reading the alarm
 * state changes they put on the dispatcher's queue. Each test calls a callback, then drain turns
 * every queued change into an "identifier|name=value" string and empties the queue, so each
 * assertion sees only the changes made since the previous drain. The group's problem alarm, set
 * before each test, is the master whose source decides which alarms a callback touches.
 */
package com.hp.uca.expert.vp.common.actions.temip;

import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmStateChange;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.mediation.action.client.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TeMIPTroubleTicketActionsFactoryCallbacksTest {

    /**
     * The queue comes from the engine's single bootstrap instance, so any code using that
     * dispatcher writes into it; this class relies on drain to empty it between checks.
     */
    private final List<Object> queue = Bootstrap.getInstance().getDispatcher().getQueue();
    private final ScenarioImpl scenario = TestProblem.newScenario("s");
    private final TestProblem problem = new TestProblem(scenario);
    /**
     * Master and same share a TeMIP source, while other has an NMS source, which the association
     * test expects a master-bound callback to leave alone.
     */
    private final Alarm master = alarm("operation_context oc1 alarm_object 7", "TeMIP:TeMIP:f");
    private final Alarm same = alarm("a2", "TeMIP:TeMIP:f");
    private final Alarm other = alarm("a3", "NMS:NMS:f");
    private final Group group = new Group("grp");

    @Before
    public void setUp() {
        group.setProblemAlarm(master);
    }

    private static Alarm alarm(String id, String source) {
        Alarm alarm = new Alarm(id);
        alarm.setSourceIdentifier(source);
        return alarm;
    }

    /** Per enqueued change: identifier, then the new value of each attribute change. */
    private List<String> drain() {
        // Every queued object is cast to AlarmStateChange, so anything else on the queue fails the
        // test with a ClassCastException; the queue is cleared only after the whole list has been
        // read.
        List<String> result = new ArrayList<>();
        for (Object o : queue) {
            AlarmStateChange change = (AlarmStateChange) o;
            StringBuilder b = new StringBuilder(String.valueOf(change.getIdentifier()));
            for (AttributeChange c : change.getAttributeChanges().getAttributeChange()) {
                b.append('|').append(c.getName()).append('=').append(c.getNewValue());
            }
            result.add(b.toString());
        }
        queue.clear();
        return result;
    }

    /** Creating the ticket handles the master alarm and the associated ones of its source. */
    @Test
    public void createTroubleTicket() {
        Action action = new Action();
        action.addCommand("entityName", "E");
        TeMIPTroubleTicketActionsFactoryCallbacks.createTroubleTicketCallbackForTest(scenario, problem, action, master,
                group, List.of(same, other));
        // The expected text ends with 7, the last word of the master's identifier; for the
        // non-master alarm below only the pattern of the number is checked.
        String handled = "|problemState=HANDLED|problemInformation=[ E Case FAKE7 ]";
        assertEquals(List.of(master.getIdentifier() + handled, "a2" + handled), drain());
        TeMIPTroubleTicketActionsFactoryCallbacks.createTroubleTicketCallbackForTest(scenario, problem, action, same,
                group, List.of());
        assertTrue(drain().get(0).matches(".*problemInformation=\\[ E Case FAKE[0-9]+ \\]"));
    }

    /** Associate and dissociate change only the alarms of the master's source; without master any sourced alarm. */
    @Test
    public void associateAndDissociateByMasterSource() {
        Alarm noSource = alarm("a4", null);
        // With the master set, only a2 changes: a3 has another source and a4 has none.
        TeMIPTroubleTicketActionsFactoryCallbacks.associateTroubleTicketCallbackForTest(scenario, problem,
                new Action(), List.of(same, other, noSource), "TT1", group);
        assertEquals(List.of("a2|problemState=HANDLED|problemInformation=[ TT1 ]"), drain());
        TeMIPTroubleTicketActionsFactoryCallbacks.dissociateTroubleTicketCallbackForTest(scenario, problem,
                new Action(), List.of(same, other, noSource), "TT1", group);
        assertEquals(List.of("a2|problemState=NOT_HANDLED|problemInformation="), drain());
        // A group without a problem alarm has no master source, so both sourced alarms a2 and a3
        // change, while the unsourced a4 still does not, giving two changes.
        TeMIPTroubleTicketActionsFactoryCallbacks.associateTroubleTicketCallbackForTest(scenario, problem,
                new Action(), List.of(same, other, noSource), "TT1", new Group("none"));
        assertEquals(2, drain().size());
    }

    /** Closing the ticket closes the master alarm. */
    @Test
    public void closeTroubleTicket() {
        TeMIPTroubleTicketActionsFactoryCallbacks.closeTroubleTicketCallbackForTest(scenario, problem, new Action(),
                "TT1", group);
        assertEquals(List.of(master.getIdentifier() + "|problemState=CLOSED"), drain());
    }
}
