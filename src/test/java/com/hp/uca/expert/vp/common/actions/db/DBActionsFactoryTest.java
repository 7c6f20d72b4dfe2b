/*
 * Tests for the DB action factory, which keeps alarms in a JDBC store rather than only in memory.
 * The `factory` helper registers a "DB" action configuration on a `TestProblem` and returns the
 * `SupportedActions` chosen for the test alarm. Each test calls actions on it, then reads the row
 * back through the forwarder's DAO (`stored`) and checks the persisted fields. The test mode flag
 * passed to the helper decides how a created alarm gets its identifier and whether the static
 * `writtenAlarms` list records it.
 */
package com.hp.uca.expert.vp.common.actions.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.alarm.store.StoredAlarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.state.State;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.interfaces.CommonActions.KV;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.uca.mediation.action.client.Action;

import java.util.Collections;

import org.junit.Test;

public class DBActionsFactoryTest {

    private final ScenarioImpl scenario = TestProblem.newScenario("db");
    private final TestProblem problem = new TestProblem(scenario);
    /**
     * The forwarder is looked up by the bean name "jdbcAlarmForwarder". The factory helper passes
     * that same name as a string parameter, and the assertions read rows back through this
     * instance.
     */
    private final JDBCAlarmForwarder store = (JDBCAlarmForwarder) scenario.getVPApplicationContext().getBean("jdbcAlarmForwarder");
    private final Group group = new Group("g");
    private final Alarm alarm = new Alarm("a1");

    /**
     * Extra parameters come as key/value pairs at even and odd positions. For example, ("dbFlow",
     * "otherFlow") adds one string item. An odd count would index one past the end of the array on
     * the last key.
     */
    private SupportedActions factory(boolean testMode, String... strings) throws Exception {
        com.hp.uca.expert.vp.im.config.Action config = TestProblem.action("DB", DBActionsFactory.class);
        config.getStrings().getString().add(new StringItem("jdbcAlarmForwarder", "jdbcAlarmForwarder"));
        for (int i = 0; i < strings.length; i += 2) {
            config.getStrings().getString().add(new StringItem(strings[i], strings[i + 1]));
        }
        problem.actions.getAction().add(config);
        // The first flag selects test mode; `createAlarmOutsideTestMode` shows that a false value
        // switches identifiers to the forwarder's "UCA-" numbering.
        problem.instantiateSupportedActions(testMode, true);
        // The factory is chosen for the member alarm "a1", so every helper call hands back actions
        // bound to the same reference alarm.
        return problem.chooseSupportedActions(alarm, problem);
    }

    /**
     * Returns null once the row has been deleted, which the delete assertion relies on.
     */
    private StoredAlarm stored(String id) {
        return store.getAlarmDaoInterface().getAlarm(id);
    }

    /** createAlarm stores and injects the problem's alarm; acknowledge and handle change it. */
    @Test
    public void createThenAcknowledgeAndHandle() throws Exception {
        SupportedActions db = factory(true);
        // `createAlarm` returns null, yet the new alarm is injected into the scenario session; the
        // test takes the first alarm there as the created one.
        assertNull(db.createAlarm(new Action(), scenario, group, problem, alarm));
        Alarm created = scenario.getSession().getAlarms().get(0);
        String id = created.getIdentifier();
        StoredAlarm stored = stored(id);
        assertEquals("UCA-EBC", stored.getSourceIdentifier());
        // The target value pack ends in "##dbFlow" when no "dbFlow" parameter is configured;
        // compare "otherFlow" in `createAlarmReferenceAndParameters`.
        assertEquals("TestVP-1.0##dbFlow", stored.getTargetValuePack());
        // The grouping key ends with the created alarm's own identifier, so it can only be checked
        // after reading that identifier from the session.
        assertEquals("<M><SEM>PB<OC>UCA<AO>" + id, stored.getCustomFieldValue("groupingKey"));
        assertEquals(PerceivedSeverity.MAJOR, stored.getPerceivedSeverity());
        db.acknowledgeAlarm(new Action(), scenario, created, problem);
        // Handling with ticket "TT1" turns the problem information into the bracketed list
        // "[TT1]", not the bare ticket.
        db.handleAlarm(new Action(), scenario, created, problem, "TT1");
        stored = stored(id);
        assertEquals(OperatorState.ACKNOWLEDGED, stored.getOperatorState());
        assertEquals(ProblemState.HANDLED, stored.getProblemState());
        assertEquals("[TT1]", stored.getProblemInformation());
    }

    /** The other actions change or remove the stored alarm. */
    @Test
    public void otherActionsChangeStoredAlarm() throws Exception {
        SupportedActions db = factory(true);
        // The alarm is written to the store first because these actions change or remove an
        // existing row and do not create one.
        store.write(alarm);
        db.updateAlarm(new Action(), scenario, alarm, problem, Collections.singletonList(new KV("probableCause", "pc")));
        db.terminateAlarm(new Action(), scenario, alarm, problem);
        db.clearAlarm(new Action(), scenario, alarm, problem);
        db.closeAlarm(new Action(), scenario, alarm, problem, "TT1");
        StoredAlarm stored = stored("a1");
        assertEquals("pc", stored.getProbableCause());
        assertEquals(OperatorState.TERMINATED, stored.getOperatorState());
        assertEquals(NetworkState.CLEARED, stored.getNetworkState());
        assertEquals(ProblemState.CLOSED, stored.getProblemState());
        // Unacknowledge runs after terminate and still resets the operator state to
        // `NOT_ACKNOWLEDGED`, so the later action wins.
        db.unacknowledgeAlarm(new Action(), scenario, alarm, problem);
        assertEquals(OperatorState.NOT_ACKNOWLEDGED, stored("a1").getOperatorState());
        db.deleteAlarm(new Action(), scenario, alarm, problem);
        assertNull(stored("a1"));
    }

    /** createAlarm from a State, refused from another event; dbFlow, sourceIdentifier, commands, otherAttributes apply. */
    @Test
    public void createAlarmReferenceAndParameters() throws Exception {
        // "dbFlow" replaces the flow part after "##" in the target value pack, and
        // "sourceIdentifier" replaces the default "UCA-EBC".
        SupportedActions db = factory(true, "dbFlow", "otherFlow", "sourceIdentifier", "SRC");
        Action action = new Action();
        action.addCommand("cmd", "c");
        // Each entry of the `otherAttributes` map becomes a custom field of the stored alarm, just
        // like a command entry.
        action.getVar().put("otherAttributes", Collections.singletonMap("other", "o"));
        db.createAlarm(action, scenario, group, problem, new State("s1"));
        StoredAlarm stored = stored(scenario.getSession().getAlarms().get(0).getIdentifier());
        assertEquals("TestVP-1.0##otherFlow", stored.getTargetValuePack());
        assertEquals("SRC", stored.getSourceIdentifier());
        assertEquals("c", stored.getCustomFieldValue("cmd"));
        assertEquals("o", stored.getCustomFieldValue("other"));
        try {
            // A plain `Event` is not accepted as the reference; only alarm-like references such as
            // `Alarm` or `State` are, and the exception message is checked exactly.
            db.createAlarm(new Action(), scenario, group, problem, new Event("e1"));
            fail();
        } catch (Exception e) {
            assertEquals("Only supporting referenceEvent extending AlarmCommon...", e.getMessage());
        }
    }

    /** Outside test mode the identifier comes from the forwarder, prefixed "UCA-"; writtenAlarms is left alone. */
    @Test
    public void createAlarmOutsideTestMode() throws Exception {
        factory(false).createAlarm(new Action(), scenario, group, problem, alarm);
        Alarm created = scenario.getSession().getAlarms().get(0);
        // "UCA-1" is the first number the forwarder hands out for this scenario, prefixed "UCA-".
        // The session alarm and the stored row share it.
        assertEquals("UCA-1", created.getIdentifier());
        assertEquals("UCA-1", stored("UCA-1").getIdentifier());
        // `writtenAlarms` is static, so this check only shows that a non-test-mode create does not
        // add to it.
        assertFalse(DBActionsFactory.getWrittenAlarms().contains(created));
    }

    /**
     * Runs handle or release on "a1", then renders the stored row as "STATE info", e.g. "HANDLED
     * [TT1]".
     */
    private String ticket(SupportedActions db, boolean handle, String ticket) throws Exception {
        if (handle) {
            db.handleAlarm(new Action(), scenario, alarm, problem, ticket);
        } else {
            db.releaseAlarm(new Action(), scenario, alarm, problem, ticket);
        }
        return stored("a1").getProblemState() + " " + stored("a1").getProblemInformation();
    }

    /** handle/release add (once) or remove a ticket in the stored "[a, b]" problem information. */
    @Test
    public void problemInformationOfStoredAlarm() throws Exception {
        SupportedActions db = factory(true);
        // "bad" is not in the "[a, b]" form. Release leaves it unchanged, while handle replaces it
        // with a fresh list.
        alarm.setProblemInformation("bad");
        store.write(alarm);
        assertEquals("NOT_HANDLED bad", ticket(db, false, "TT1"));
        assertEquals("HANDLED [TT1]", ticket(db, true, "TT1"));
        assertEquals("HANDLED [TT1, TT2]", ticket(db, true, "TT2"));
        // Handling "TT1" a second time does not duplicate it in the list.
        assertEquals("HANDLED [TT1, TT2]", ticket(db, true, "TT1"));
        assertEquals("NOT_HANDLED [TT2]", ticket(db, false, "TT1"));
        // Removing the last ticket leaves the empty list "[]", not null.
        assertEquals("NOT_HANDLED []", ticket(db, false, "TT2"));
        assertEquals("HANDLED [TT3]", ticket(db, true, "TT3"));
        // "TT" is added even though "TT3" starts with it, so tickets are matched as whole entries.
        assertEquals("HANDLED [TT3, TT]", ticket(db, true, "TT"));
    }
}
