/*
 * Checks history navigation across the DB, TeMIP and NMS simulator action factories. setUp
 * configures six factories on a TestProblem under distinct names and instantiates them. Each test
 * builds alarms and groups in the shared scenario and calls associate, dissociate or
 * setHistoryNavigation on a factory looked up by name. It then inspects either the alarms read
 * back through the JDBC forwarder bean or the key/value entries of the returned Action's command.
 * Because the helpers share the scenario, problem and store, groups built earlier in a test stay
 * registered for later calls. The tests pin grouping key formats, children and parents prefixes,
 * TeMIP directive contents and the conditions that cancel an action.
 */
package com.hp.uca.expert.vp.common.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.PropagationQualifier;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.actions.simulator.NmsSimulatorActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.im.config.BooleanItem;
import com.hp.uca.expert.vp.im.config.LongItem;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class HistoryNavigationTest {

    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own scenario,
     * problem and store through these initialisers.
     */
    private final ScenarioImpl scenario = TestProblem.newScenario("history");
    private final TestProblem problem = new TestProblem(scenario);
    /**
     * The bean that newScenario registers; the DB tests write alarms through it and read them back
     * to see what a factory changed.
     */
    private final JDBCAlarmForwarder store = (JDBCAlarmForwarder) scenario.getVPApplicationContext().getBean("jdbcAlarmForwarder");

    private com.hp.uca.expert.vp.im.config.Action configure(String name, Class<?> factoryClass) {
        // Every configured factory gets the forwarder's bean name as its "jdbcAlarmForwarder"
        // string parameter.
        com.hp.uca.expert.vp.im.config.Action config = TestProblem.action(name, factoryClass);
        config.getStrings().getString().add(new StringItem("jdbcAlarmForwarder", "jdbcAlarmForwarder"));
        // Returns the config so that setUp can add per-factory parameters; setUp adds all of them
        // before instantiateSupportedActions runs.
        problem.actions.getAction().add(config);
        return config;
    }

    @Before
    public void setUp() throws Exception {
        configure("DB", DBActionsFactory.class);
        List<StringItem> prefixes = configure("DB-prefix", DBActionsFactory.class).getStrings().getString();
        // This variant uses "CH:" and "PA:" instead of the default prefixes, as
        // dbAssociationAppends checks.
        prefixes.add(new StringItem("childPrefix", "CH:"));
        prefixes.add(new StringItem("parentPrefix", "PA:"));
        configure("DB-GK", DBActionsFactory.class).getBooleans().getBoolean().add(new BooleanItem("useOnlyGroupingKeys", true));
        // The limit that temipAssociationCancelled reaches with a 20-character children value.
        configure("TeMIP", TeMIPActionsFactory.class).getLongs().getLong().add(new LongItem("maxChildrenLength", 40));
        configure("TeMIP-GK", TeMIPActionsFactory.class).getBooleans().getBoolean().add(new BooleanItem("useOnlyGroupingKeys", true));
        configure("NMS", NmsSimulatorActionsFactory.class);
        // After this call, f finds each factory under the name it was configured with.
        problem.instantiateSupportedActions(true, true);
    }

    private SupportedActions f(String name) {
        return problem.getSupportedActions().get(name);
    }

    private Action assoc(String name, Group group, List<Alarm> children) throws Exception {
        // Each call uses a fresh Action, so returned entries come only from this call.
        return f(name).associateAlarmsForHistoryNavigation(new Action(), scenario, group, children, problem);
    }

    private Action nav(String name, Alarm alarm, QualifierInterface<?> qualifier) throws Exception {
        return f(name).setHistoryNavigation(new Action(), scenario, alarm, qualifier);
    }

    private Alarm stored(Alarm alarm) throws Exception {
        // Writes the alarm first, so that a DB factory finds it and get returns the updated copy.
        store.write(alarm);
        return alarm;
    }

    private Alarm get(String id) {
        // Reads the alarm back from the forwarder's DAO, which shows what a DB factory wrote.
        return store.getAlarmDaoInterface().getAlarm(id);
    }

    private static Alarm temip(String n, String source) {
        // For example, temip("2", ...) gets identifier "operation_context oc alarm_object 2",
        // which the tests expect to give key "<SEM>PB<OC>OC<AO>2" and TeMIP child reference
        // "MASTER:C:TeMIP:OC#2".
        Alarm alarm = new Alarm("operation_context oc alarm_object " + n);
        alarm.setSourceIdentifier(source);
        return alarm;
    }

    private Group group(Alarm problemAlarm, Alarm... subAlarms) {
        // Each alarm goes into the group's alarm map and is registered in the scenario's groups
        // with its qualifier; groupingKeysPerQualifier calls this again with the same alarms to
        // check that keys are not repeated.
        Group group = new Group("g");
        group.setProblemAlarm(problemAlarm);
        group.setProblemContext(problem);
        group.getAlarmsMap().put(problemAlarm.getIdentifier(), problemAlarm);
        scenario.getGroups().setAs(group, problemAlarm, Qualifier.ProblemAlarm);
        for (Alarm alarm : subAlarms) {
            group.getAlarmsMap().put(alarm.getIdentifier(), alarm);
            scenario.getGroups().setAs(group, alarm, Qualifier.SubAlarm);
        }
        return group;
    }

    private static String value(Action action, String key) {
        // The first command entry with that key, or null when none exists; tests use null to
        // assert that an attribute was not sent.
        return values(action, key).stream().findFirst().orElse(null);
    }

    private static List<String> values(Action action, String key) {
        // All values for the key, in command order.
        return action.getCommand().getEntry().stream().filter(e -> e.getKey().equals(key)).map(e -> e.getValue())
                .collect(Collectors.toList());
    }

    /** DB association writes keys, children, parents; setHistoryNavigation the qualifier, severity, counts. */
    @Test
    public void dbAssociationAndHistoryNavigation() throws Exception {
        // A "UCA-" identifier yields operation context UCA in the key, so UCA-900 gives
        // "<SEM>PB<OC>UCA<AO>UCA-900".
        Alarm master = stored(new Alarm("UCA-900")), child = stored(new Alarm("c1"));
        Group group = group(master, child);
        // DB association is expected to return null; its effect is checked in the store instead.
        assertNull(assoc("DB", group, Arrays.asList(child)));
        String key = "<SEM>PB<OC>UCA<AO>UCA-900";
        Alarm m = get("UCA-900"), c = get("c1");
        // The master gets its own key marked "<M>" and lists the child as "C:DB:c1"; the child
        // gets the unmarked master key and parent "MASTER:C:DB:UCA-900".
        assertEquals("<M>" + key, m.getCustomFieldValue("groupingKey"));
        assertEquals("C:DB:c1", m.getChildren());
        assertEquals(key, c.getCustomFieldValue("groupingKey"));
        assertEquals("MASTER:C:DB:UCA-900", c.getParents());
        // setHistoryNavigation also rewrites the stored alarms, hence the fresh reads below.
        nav("DB", master, Qualifier.ProblemAlarm);
        nav("DB", child, Qualifier.SubAlarm);
        m = get("UCA-900");
        assertEquals("ProblemAlarm", m.getCustomFieldValue("pb"));
        assertEquals(PerceivedSeverity.MAJOR, m.getPerceivedSeverity());
        // Two alarms in the group: the problem alarm and one sub alarm.
        assertEquals("2", m.getCustomFieldValue("numberOfTotalAlarms"));
        assertEquals("SubAlarm", get("c1").getCustomFieldValue("pb"));
    }

    /** TeMIP: GROUPALARMS of the children of the master's source, UNGROUPALARMS, SET. */
    @Test
    public void temipDirectives() throws Exception {
        // other has an NMS source, while master and child share the TeMIP source.
        Alarm master = temip("1", "T:TeMIP:f"), child = temip("2", "T:TeMIP:f"), other = temip("3", "N:NMS:f");
        Group group = group(master, child);
        // Of master, child and other, only child is expected as a Child entry: other has another
        // source and master is the entity itself.
        List<String> children = Collections.singletonList("MASTER:C:TeMIP:OC#2");
        Action action = assoc("TeMIP", group, Arrays.asList(master, child, other));
        assertEquals("GROUPALARMS", value(action, "directiveName"));
        assertEquals(master.getIdentifier(), value(action, "entityName"));
        assertEquals(children, values(action, "Child"));
        // Dissociation lists the same child as the association.
        action = f("TeMIP").dissociateAlarmsForHistoryNavigation(new Action(), scenario, group, Arrays.asList(child), problem);
        assertEquals("UNGROUPALARMS", value(action, "directiveName"));
        assertEquals(children, values(action, "Child"));
        action = nav("TeMIP", child, Qualifier.SubAlarm);
        assertEquals("SET", value(action, "directiveName"));
        assertEquals("SubAlarm", value(action, "Pb"));
        // A sub alarm carries the master's key without "<M>", built from the master's identifier
        // ending in 1.
        assertEquals("<SEM>PB<OC>OC<AO>1", value(action, "Grouping_Keys"));
    }

    private String keys(QualifierInterface<?> qualifier, Alarm alarm, Alarm owner) {
        // A separate scenario holding one group owned by owner, so the result depends only on the
        // qualifier and the two identifiers.
        ScenarioImpl sc = new ScenarioImpl("keys");
        // Qualifier values go into a Group, and PropagationQualifier values into a
        // PropagationGroup with owner as service alarm.
        if (qualifier instanceof Qualifier) {
            Group group = new Group("g");
            group.setProblemAlarm(owner);
            sc.getGroups().setAs(group, alarm, (Qualifier) qualifier);
        } else {
            PropagationGroup group = new PropagationGroup("pg");
            group.setServiceAlarm(owner);
            sc.getPropagationGroups().setAs(group, alarm, (PropagationQualifier) qualifier);
        }
        // Casts the NMS factory to GroupingKeys, so that factory is expected to implement it.
        return ((GroupingKeys) f("NMS")).computeGroupingKeys(sc, alarm, qualifier);
    }

    /** computeGroupingKeys per qualifier and identifier format, without duplicate. */
    @Test
    public void groupingKeysPerQualifier() {
        // s has no source but a TeMIP-style identifier, giving operation context OC; "x" matches
        // neither format and gives UNKNOWN.
        Alarm x = new Alarm("x"), p = new Alarm("UCA-7"), s = temip("5", null);
        String kx = "<SEM>PB<OC>UNKNOWN<AO>x", kp = "<SEM>PB<OC>UCA<AO>UCA-7", ks = "<SEM>PB<OC>OC<AO>5";
        // A problem or service alarm gets its own "<M>" key; a sub problem or sub service alarm
        // gets that key followed by the owner's key; a trigger or sub alarm gets only the owner's
        // key.
        assertEquals("<M>" + kx, keys(Qualifier.ProblemAlarm, x, p));
        assertEquals("<M>" + kx + " " + kp, keys(Qualifier.SubProblemAlarm, x, p));
        assertEquals(kp, keys(Qualifier.Trigger, x, p));
        assertEquals(kp, keys(Qualifier.SubAlarm, x, p));
        // No owner, or an internal alarm, gives an empty string.
        assertEquals("", keys(Qualifier.SubAlarm, x, null));
        assertEquals("", keys(Qualifier.ProblemAlarm, new InternalAlarm(x), p));
        assertEquals("<M>" + kx, keys(PropagationQualifier.ServiceAlarm, x, s));
        assertEquals("<M>" + kx + " " + ks, keys(PropagationQualifier.SubServiceAlarm, x, s));
        assertEquals(ks, keys(PropagationQualifier.SubAlarm, x, s));
        // x becomes a problem alarm in its own group and is twice a sub alarm of p; with
        // Qualifier.No all memberships are read from the scenario, and kp appears only once.
        group(x);
        group(p, x);
        group(p, x);
        assertEquals("<M>" + kx + " " + kp, ((GroupingKeys) f("DB")).computeGroupingKeys(scenario, x, Qualifier.No));
        Alarm y = new Alarm("y");
        // UCA-70's key is kp followed by "0", so the expected "kp0 kp" shows that a key which
        // starts with another key's text is not treated as a duplicate, and that keys follow the
        // order in which groups were registered.
        group(new Alarm("UCA-70"), y);
        group(p, y);
        assertEquals(kp + "0 " + kp, ((GroupingKeys) f("DB")).computeGroupingKeys(scenario, y, Qualifier.No));
    }

    /** Internal alarms are ignored by history navigation. */
    @Test
    public void internalAlarmsIgnored() throws Exception {
        Alarm master = stored(temip("1", "T:TeMIP:f"));
        InternalAlarm internal = (InternalAlarm) stored(new InternalAlarm(temip("2", "T:TeMIP:f")));
        Group group = group(master, internal);
        List<Alarm> children = Collections.singletonList(internal);
        // Each factory is expected to return null for association, dissociation and
        // setHistoryNavigation of an internal alarm.
        for (String name : new String[] {"DB", "TeMIP", "NMS"}) {
            assertNull(name, assoc(name, group, children));
            assertNull(name, f(name).dissociateAlarmsForHistoryNavigation(new Action(), scenario, group, children, problem));
            assertNull(name, nav(name, internal, Qualifier.SubAlarm));
        }
        // Only the two stored() writes: no factory wrote anything.
        assertEquals(2, store.getWritten().size());
    }

    /** DB association appends (prefixes, no duplicate key); nothing with useOnlyGroupingKeys. */
    @Test
    public void dbAssociationAppends() throws Exception {
        // The space in "c 1" is expected to be dropped from the children entry, which becomes
        // "CH:c1".
        Alarm master = new Alarm("UCA-900"), child = new Alarm("c 1");
        master.setChildren("C:DB:old");
        master.setCustomFieldValue("groupingKey", "<M><SEM>PB<OC>UCA<AO>UCA-900");
        child.setParents("P:x");
        // This key ends in "UCA-9000", which only starts with the master key, so the association
        // must still append the master key.
        child.setCustomFieldValue("groupingKey", "<SEM>PB<OC>UCA<AO>UCA-9000");
        Group group = group(stored(master), stored(child));
        List<Alarm> children = Collections.singletonList(child);
        assoc("DB-prefix", group, children);
        // The new child is appended after the existing "C:DB:old" with a space, and the master's
        // key, already present, is not added again.
        assertEquals("C:DB:old CH:c1", get("UCA-900").getChildren());
        assertEquals("<M><SEM>PB<OC>UCA<AO>UCA-900", get("UCA-900").getCustomFieldValue("groupingKey"));
        assertEquals("P:x PA:UCA-900", get("c 1").getParents());
        assertEquals("<SEM>PB<OC>UCA<AO>UCA-9000 <SEM>PB<OC>UCA<AO>UCA-900", get("c 1").getCustomFieldValue("groupingKey"));
        // DB-GK has useOnlyGroupingKeys set, and the association is expected to write nothing to
        // the store.
        int written = store.getWritten().size();
        assoc("DB-GK", group, children);
        assertEquals(written, store.getWritten().size());
    }

    /** TeMIP association cancelled: no valid child, maxChildrenLength reached, useOnlyGroupingKeys. */
    @Test
    public void temipAssociationCancelled() throws Exception {
        Alarm master = temip("1", "T:TeMIP:f"), child = temip("2", "T:TeMIP:f"), other = temip("3", "N:NMS:f");
        Group group = group(master, child);
        List<Alarm> children = Collections.singletonList(child);
        // master and other alone give no valid child, so nothing is sent.
        assertNull(assoc("TeMIP", group, Arrays.asList(master, other)));
        assertNotNull(assoc("TeMIP", group, children));
        // A 20-character children value on the master reaches the maxChildrenLength of 40 set in
        // setUp, and the association is cancelled.
        master.setChildren("01234567890123456789");
        assertNull(assoc("TeMIP", group, children));
        master.setChildren(null);
        // TeMIP-GK has useOnlyGroupingKeys set, and no TeMIP action is expected.
        assertNull(assoc("TeMIP-GK", group, children));
    }

    /** NMS setHistoryNavigation No on a propagation resets only an alarm that the propagator created. */
    @Test
    public void nmsPropagationNoResetsOnlyPropagatedAlarms() throws Exception {
        Alarm network = temip("1", "N:NMS:f"), service = temip("2", "N:NMS:f");
        // The propagation user text format marks service as an alarm that the propagator created.
        service.setCustomFieldValue("userText", String.format(IM_Service_AlarmRecognition.TP_USER_TEXT_FORMAT, "a", "t", "pg"));
        // With PropagationQualifier.No, network gets no "pb" entry, while service has its "pb"
        // reset to an empty string.
        assertNull(value(nav("NMS", network, PropagationQualifier.No), "pb"));
        assertEquals("", value(nav("NMS", service, PropagationQualifier.No), "pb"));
    }

    /** setHistoryNavigation sets the severity only while not all alarms are cleared. */
    @Test
    public void severityOnlyWhileNotAllCleared() throws Exception {
        Alarm master = stored(temip("1", "T:TeMIP:f")), sub = temip("2", "T:TeMIP:f"), db;
        group(master, sub);
        // One of two alarms is cleared, so a severity is still expected.
        sub.setNetworkState(NetworkState.CLEARED);
        Action nms = nav("NMS", master, Qualifier.ProblemAlarm);
        assertEquals("ProblemAlarm", value(nms, "pb"));
        // The problem alarm's grouping key is its own key marked "<M>".
        assertEquals("<M><SEM>PB<OC>OC<AO>1", value(nms, "groupingKey"));
        assertEquals("MAJOR", value(nms, "perceivedSeverity"));
        assertEquals("1", value(nms, "numberOfClearedAlarms"));
        assertEquals("MAJOR", value(nav("TeMIP", master, Qualifier.ProblemAlarm), "Perceived_Severity"));
        // Once both alarms are cleared, NMS and TeMIP send no severity entry, and the DB factory
        // is expected to store INDETERMINATE.
        master.setNetworkState(NetworkState.CLEARED);
        nms = nav("NMS", master, Qualifier.ProblemAlarm);
        assertNull(value(nms, "perceivedSeverity"));
        assertEquals("2", value(nms, "numberOfClearedAlarms"));
        Action temip = nav("TeMIP", master, Qualifier.ProblemAlarm);
        assertNull(value(temip, "Perceived_Severity"));
        assertEquals("2", value(temip, "Number_Of_Cleared_Alarms"));
        nav("DB", master, Qualifier.ProblemAlarm);
        db = get(master.getIdentifier());
        assertEquals(PerceivedSeverity.INDETERMINATE, db.getPerceivedSeverity());
        assertEquals("2", db.getCustomFieldValue("numberOfClearedAlarms"));
    }
}
