/*
 * Drives the UTTL trouble-ticket factory as the problem instantiates it from configuration, and
 * checks the requests it builds and what executing them enqueues. The factory helper builds a
 * fresh TestProblem on each call, registers one UTTL configuration and picks the factory for the
 * problem alarm, so scenarioName must be set before calling it. In test mode, executing an action
 * puts a TroubleTicket or a change event on the dispatcher's queue, which executed checks and
 * returns; outside test mode the tests expect the queue to stay empty.
 */
package com.hp.uca.expert.vp.common.actions.uttl;

import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmStateChange;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.troubleticket.AbstractTroubleTicketChangeEvent;
import com.hp.uca.expert.troubleticket.ChangeOfAttribute;
import com.hp.uca.expert.troubleticket.TroubleTicket;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.troubleticket.TroubleTicketStatus;
import com.hp.uca.expert.troubleticket.TroubleTicketStatusChangeEvent;
import com.hp.uca.expert.troubleticket.UttlAlarm;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.im.config.Booleans;
import com.hp.uca.expert.vp.im.config.Longs;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.vp.im.config.Strings;
import com.hp.uca.expert.vp.im.config.TroubleTicketAction;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class UTTLTroubleTicketActionsFactoryTest {

    private final List<Object> queue = Bootstrap.getInstance().getDispatcher().getQueue();
    private final Alarm pb = alarm("pb");
    private final Alarm a1 = alarm("a1");
    private final Group group = new Group("grp");
    private TestProblem problem;
    /**
     * Read by factory when it builds the scenario; the topology test changes it before calling
     * factory so the new scenario gets that name.
     */
    private String scenarioName = "s";

    @Before
    public void setUp() {
        pb.setTargetValuePack("vp");
        group.setProblemAlarm(pb);
        // The queue belongs to the engine, not to this test, so it is emptied here to keep changes
        // from earlier tests out of the counts.
        queue.clear();
    }

    private static Alarm alarm(String id) {
        Alarm alarm = new Alarm(id);
        alarm.setSourceIdentifier("UCA:DB:f");
        return alarm;
    }

    /**
     * The strings are read as name/value pairs, so "UserId", "u1" becomes one StringItem; an odd
     * count throws ArrayIndexOutOfBoundsException on the last name. The factory is chosen for pb,
     * whose group is set in setUp.
     */
    private SupportedTroubleTicketActions factory(boolean testMode, String... strings) throws Exception {
        problem = new TestProblem(TestProblem.newScenario(scenarioName));
        TroubleTicketAction cfg = new TroubleTicketAction();
        cfg.setName("UTTL");
        cfg.setActionReference("UTTL");
        cfg.setActionClass(UTTLTroubleTicketActionsFactory.class.getName());
        cfg.setBooleans(new Booleans());
        cfg.setLongs(new Longs());
        cfg.setStrings(new Strings());
        for (int i = 0; i < strings.length; i += 2) {
            cfg.getStrings().getString().add(new StringItem(strings[i], strings[i + 1]));
        }
        problem.troubleTicketActions.getTroubleTicketAction().add(cfg);
        problem.instantiateSupportedTroubleTicketActions(testMode);
        return problem.chooseSupportedTroubleTicketActions(pb, problem);
    }

    /**
     * Returns the value of the first command entry with that key, or null when no entry has it.
     */
    private static String cmd(Action action, String key) {
        for (ActionRequest.Command.Entry e : action.getCommand().getEntry()) {
            if (e.getKey().equals(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Each matching user-data value is cast to a Set of UttlAlarm, so a value of another type
     * throws ClassCastException; identifiers come in the set's iteration order.
     */
    private static List<String> uttlIds(Action action, String key) {
        List<String> ids = new ArrayList<>();
        for (ActionRequest.UserData.Entry e : action.getUserData().getEntry()) {
            if (e.getKey().equals(key)) {
                for (Object o : (Set<?>) e.getValue()) {
                    ids.add(((UttlAlarm) o).getIdentifier());
                }
            }
        }
        return ids;
    }

    /**
     * Clearing first means the size check counts only what this execute enqueued; exactly one
     * object is expected.
     */
    private Object executed(Action action) {
        queue.clear();
        action.execute();
        assertEquals(1, queue.size());
        return queue.get(0);
    }

    /**
     * Every change event in these tests is for ticket "TT", user "uttl" and the UCA:DB:f source of
     * the alarms; only the first entry of the change set is returned.
     */
    private static ChangeOfAttribute change(Object event) {
        AbstractTroubleTicketChangeEvent change = (AbstractTroubleTicketChangeEvent) event;
        assertEquals("TT", change.getIdentifier());
        assertEquals("uttl", change.getUserId());
        assertEquals("UCA:DB:f", change.getSourceIdentifier());
        return change.getChangeSet().get(0);
    }

    /** Create, associate, dissociate and close in test mode, as UTTL would answer them. */
    @Test
    public void troubleTicketLifecycle() throws Exception {
        SupportedTroubleTicketActions f = factory(true);
        TroubleTicket tt = (TroubleTicket) executed(
                f.createTroubleTicket(new Action(), problem.scenario, group, problem, pb, List.of(a1)));
        assertTrue(tt.getIdentifier().matches("\\[ Case FAKE[0-9]+ \\]"));
        // With no configured strings the ticket carries these defaults: priority Major, user uttl,
        // related alarms a1 then pb, and the problem alarm's target value pack "vp".
        assertEquals("summary|description|location|faulty|customer|uttl|input|Major|[entity]|[a1, pb]|vp",
                String.join("|", tt.getSummary(), tt.getDescription(), tt.getLocation(), tt.getFaultyEntity(),
                        tt.getCustomerId(), tt.getUserId(), tt.getCustomFields().get("userInput"),
                        tt.getPriority().toString(), tt.getImpactedEntities().toString(),
                        tt.getRelatedAlarms().toString(), tt.getTargetValuePack()));
        assertEquals(Set.of(new TroubleTicketGroupInfo("group", "grp")), tt.getGroupInfo());

        // The ticket inserted into the session is the state the change events compare against:
        // related alarms [a1, pb] and status Acknowledged. The associate change is not applied
        // back to it, so dissociate again starts from [a1, pb].
        TroubleTicket inMemory = new TroubleTicket("TT");
        inMemory.setRelatedAlarms(List.of("a1", "pb"));
        inMemory.setStatus(TroubleTicketStatus.Acknowledged);
        problem.scenario.getSession().insert(inMemory);
        ChangeOfAttribute c = change(executed(
                f.associateTroubleTicket(new Action(), problem.scenario, group, problem, List.of(alarm("a2")), "TT")));
        assertEquals("relatedAlarms: [a1, pb] -> [a1, pb, a2]", c.toString());
        c = change(executed(
                f.dissociateTroubleTicket(new Action(), problem.scenario, group, problem, List.of(a1), "TT")));
        assertEquals("relatedAlarms: [a1, pb] -> [pb]", c.toString());
        Object closed = executed(f.closeTroubleTicket(new Action(), problem.scenario, group, problem, "TT"));
        assertTrue(closed instanceof TroubleTicketStatusChangeEvent);
        assertEquals("status: Acknowledged -> Resolved", change(closed).toString());
    }

    /** Outside test mode the plain callbacks are registered and enqueue nothing. */
    @Test
    public void plainCallbacksOutsideTestMode() throws Exception {
        // With testMode false the same calls run the plain callbacks, and nothing reaches the
        // queue that setUp emptied.
        SupportedTroubleTicketActions f = factory(false);
        f.createTroubleTicket(new Action(), problem.scenario, group, problem, pb, List.of(a1)).execute();
        f.associateTroubleTicket(new Action(), problem.scenario, group, problem, List.of(a1), "TT").execute();
        f.closeTroubleTicket(new Action(), problem.scenario, group, problem, "TT").execute();
        assertTrue(queue.isEmpty());
    }

    /** Internal alarms (and a missing problem alarm) are not sent as related alarms. */
    @Test
    public void relatedAlarmsExcludeInternalAlarms() throws Exception {
        SupportedTroubleTicketActions f = factory(true);
        // i1 is wrapped as an InternalAlarm and is expected to be left out of every related-alarm
        // list.
        List<Alarm> alarms = List.of(new InternalAlarm(alarm("i1")), a1);
        // Group "g" has no problem alarm, so unlike the lifecycle test pb is not added to the
        // related alarms even though it is passed as the problem alarm.
        Action create = f.createTroubleTicket(new Action(), problem.scenario, new Group("g"), problem, pb, alarms);
        assertEquals(List.of("a1"), uttlIds(create, "relatedAlarms"));
        assertEquals(List.of("a1"), ((TroubleTicket) executed(create)).getRelatedAlarms());
        Action associate = f.associateTroubleTicket(new Action(), problem.scenario, group, problem, alarms, "TT");
        assertEquals(List.of("a1"), uttlIds(associate, "relatedAlarmsAdd"));
        Action dissociate = f.dissociateTroubleTicket(new Action(), problem.scenario, group, problem, alarms, "TT");
        assertEquals(List.of("a1"), uttlIds(dissociate, "relatedAlarmsRemove"));
    }

    /** The configured UserId and UserInput go into every command and into the ticket. */
    @Test
    public void configuredUsers() throws Exception {
        // Configuring UserId and UserInput replaces the default user "uttl"; the close action is
        // not executed, only its command entries are read.
        SupportedTroubleTicketActions f = factory(true, "UserId", "u1", "UserInput", "in1");
        Action create = f.createTroubleTicket(new Action(), problem.scenario, group, problem, pb, List.of());
        TroubleTicket tt = (TroubleTicket) executed(create);
        assertEquals("u1", tt.getUserId());
        assertEquals("in1", tt.getCustomFields().get("userInput"));
        Action close = f.closeTroubleTicket(new Action(), problem.scenario, group, problem, "TT");
        assertEquals("TT|u1|in1", String.join("|", cmd(close, "identifier"), cmd(close, "userId"),
                cmd(close, "userInput")));
    }

    /** In a TopologyStatePropagator scenario, creating the ticket also handles the reference and associated alarms. */
    @Test
    public void topologyStatePropagatorCreateHandlesAlarms() throws Exception {
        // Set before factory so the new scenario has this name; there, creating the ticket
        // enqueues the ticket followed by one AlarmStateChange per alarm, pb then a1.
        scenarioName = "TopologyStatePropagator";
        SupportedTroubleTicketActions f = factory(true);
        f.createTroubleTicket(new Action(), problem.scenario, group, problem, pb, List.of(a1)).execute();
        assertEquals(3, queue.size());
        String tt = ((TroubleTicket) queue.get(0)).getIdentifier();
        for (int i = 1; i < 3; i++) {
            AlarmStateChange c = (AlarmStateChange) queue.get(i);
            assertEquals((i == 1) ? "pb" : "a1", c.getIdentifier());
            // The second attribute change of each alarm carries the created ticket's identifier.
            assertEquals(tt, c.getAttributeChanges().getAttributeChange().get(1).getNewValue());
        }
    }
}
