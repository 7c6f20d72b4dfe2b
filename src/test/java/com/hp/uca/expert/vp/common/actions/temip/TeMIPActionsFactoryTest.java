/*
 * Tests for the TeMIP action factory, which turns each alarm action into a directive `Action` with
 * "directiveName", "entityName" and attribute commands. The `factory` helper builds a fresh
 * problem and a "TeMIP" configuration from typed key/value parameters, with optional attribute
 * mappings. In test mode, executing the HANDLE and CREATE actions runs callbacks that put a state
 * change or a new alarm on the dispatcher queue; outside test mode they queue nothing. `setUp`
 * sets a TeMIP source identifier and empties the queue; `tearDown` resets the static create delay.
 */
package com.hp.uca.expert.vp.common.actions.temip;

import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.AlarmStateChange;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.interfaces.CommonActions.KV;
import com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition;
import com.hp.uca.expert.vp.im.config.AttributesMapping;
import com.hp.uca.expert.vp.im.config.BooleanItem;
import com.hp.uca.expert.vp.im.config.LongItem;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TeMIPActionsFactoryTest {

    private final List<Object> queue = Bootstrap.getInstance().getDispatcher().getQueue();
    /**
     * The identifier has TeMIP form. `computeAlarmId` turns it into "OC1#7", and the created-alarm
     * identifiers are expected to reuse its "oc1" context.
     */
    private final Alarm alarm = new Alarm("operation_context oc1 alarm_object 7");
    private final Group group = new Group("grp");
    private TestProblem problem;

    @Before
    public void setUp() {
        alarm.setSourceIdentifier("TeMIP:TeMIP:flow");
        queue.clear();
    }

    @After
    public void tearDown() {
        // The create delay is held through a static setter. Resetting it to 0 keeps a delay
        // configured in one test from slowing later ones.
        TeMIPActionsFactoryCallbacks.setCreateDelayForTest(0);
    }

    /**
     * Parameters alternate key and value, and the value's type picks the list. String goes to
     * strings, Boolean to booleans, and anything else is cast to Long, so a delay must be written
     * 150L and not 150.
     */
    private TeMIPActionsFactory factory(boolean testMode, AttributesMapping mapping, Object... params)
            throws Exception {
        // Each call replaces the `problem` field with a fresh problem and scenario. Code after a
        // later call therefore works with that newer problem.
        problem = new TestProblem(TestProblem.newScenario("s"));
        com.hp.uca.expert.vp.im.config.Action cfg = TestProblem.action("TeMIP", TeMIPActionsFactory.class);
        cfg.setAttributesMapping(mapping);
        for (int i = 0; i < params.length; i += 2) {
            String key = (String) params[i];
            if (params[i + 1] instanceof String) {
                cfg.getStrings().getString().add(new StringItem(key, (String) params[i + 1]));
            } else if (params[i + 1] instanceof Boolean) {
                cfg.getBooleans().getBoolean().add(new BooleanItem(key, (Boolean) params[i + 1]));
            } else {
                cfg.getLongs().getLong().add(new LongItem(key, (Long) params[i + 1]));
            }
        }
        problem.actions.getAction().add(cfg);
        problem.instantiateSupportedActions(testMode, true);
        return (TeMIPActionsFactory) problem.chooseSupportedActions(alarm, problem);
    }

    /**
     * A `LinkedHashMap` keeps the command order; a duplicated key would keep only its last value.
     */
    private static Map<String, String> cmds(Action action) {
        Map<String, String> map = new LinkedHashMap<>();
        for (ActionRequest.Command.Entry e : action.getCommand().getEntry()) {
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    /**
     * Returns the new value of the named attribute in an `AlarmStateChange`, or null when that
     * attribute is absent.
     */
    private static String change(Object alarmChange, String name) {
        for (AttributeChange c : ((AlarmStateChange) alarmChange).getAttributeChanges().getAttributeChange()) {
            if (c.getName().equals(name)) {
                return c.getNewValue();
            }
        }
        return null;
    }

    /** Each directive, executed in test mode; handle and create answer as TeMIP would. */
    @Test
    public void directivesAndTestCallbacks() throws Exception {
        // A delay of 150 ms makes executing the create action wait at least that long, as checked
        // after execution.
        TeMIPActionsFactory f = factory(true, null, "ocName", "oc1", "createAlarmDelayForTest", 150L);
        Map<String, Action> actions = new LinkedHashMap<>();
        actions.put("TERMINATE", f.terminateAlarm(new Action(), problem.scenario, alarm, problem));
        actions.put("CLEARALARM", f.clearAlarm(new Action(), problem.scenario, alarm, problem));
        actions.put("ACKNOWLEDGE", f.acknowledgeAlarm(new Action(), problem.scenario, alarm, problem));
        actions.put("UNACKNOWLEDGE", f.unacknowledgeAlarm(new Action(), problem.scenario, alarm, problem));
        actions.put("RELEASE", f.releaseAlarm(new Action(), problem.scenario, alarm, problem, "TT1"));
        actions.put("CLOSE", f.closeAlarm(new Action(), problem.scenario, alarm, problem, "TT1"));
        actions.put("DELETE", f.deleteAlarm(new Action(), problem.scenario, alarm, problem));
        actions.put("SET", f.updateAlarm(new Action(), problem.scenario, alarm, problem,
                List.of(new KV("additionalText", "x"))));
        actions.put("HANDLE", f.handleAlarm(new Action(), problem.scenario, alarm, problem, "TT1"));
        // Every directive names itself and targets the reference alarm's identifier. Each one is
        // also executed, and only HANDLE leaves something on the queue, giving a size of one.
        for (Map.Entry<String, Action> e : actions.entrySet()) {
            assertEquals(e.getKey(), cmds(e.getValue()).get("directiveName"));
            assertEquals(alarm.getIdentifier(), cmds(e.getValue()).get("entityName"));
            e.getValue().execute();
        }
        // The ticket "TT1" ends up at the end of the HANDLE "Requester" value.
        assertEquals("DOMAIN .uttl ELEMENT TT1", cmds(actions.get("HANDLE")).get("Requester"));
        assertEquals("x", cmds(actions.get("SET")).get("Additional_Text"));
        assertEquals(1, queue.size());
        assertEquals(alarm.getIdentifier(), ((AlarmStateChange) queue.get(0)).getIdentifier());
        assertEquals("HANDLED", change(queue.get(0), "problemState"));
        assertEquals("TT1", change(queue.get(0), "problemInformation"));

        queue.clear();
        Action create = f.createAlarm(new Action(), problem.scenario, group, problem, alarm);
        assertEquals("CREATE", cmds(create).get("directiveName"));
        long start = System.currentTimeMillis();
        create.execute();
        // Executing the create action takes at least the configured 150 ms.
        assertTrue(System.currentTimeMillis() - start >= 150);
        Alarm created = (Alarm) queue.get(0);
        // The created alarm's identifier uses the configured "oc1" context with a positive
        // alarm_object number.
        assertTrue(created.getIdentifier().matches("operation_context oc1 alarm_object [1-9][0-9]*"));
        assertEquals(PerceivedSeverity.MAJOR, created.getPerceivedSeverity());
        assertEquals("entity", created.getOriginatingManagedEntity());
        assertTrue(IM_Service_AlarmRecognition.isCreatedByProblemDetection(created, f.getAttributeUsedForKeyDuringRecognition()));
        assertTrue(problem.isMatchingEventCreatedByFramework(problem.scenario, created));
        assertEquals(alarm.getIdentifier(), created.getCustomFieldValue("Reference_Alarm"));
        // The created alarm maps back to the same factory instance, so later actions on it go
        // through `f`.
        assertSame(f, problem.chooseSupportedActions(created, problem));
    }

    /** Outside test mode the plain callbacks are registered: handle and create enqueue nothing. */
    @Test
    public void plainCallbacksOutsideTestMode() throws Exception {
        TeMIPActionsFactory f = factory(false, null, "ocName", "oc1");
        f.handleAlarm(new Action(), problem.scenario, alarm, problem, "TT1").execute();
        f.createAlarm(new Action(), problem.scenario, group, problem, alarm).execute();
        assertTrue(queue.isEmpty());
    }

    /** createAlarm entity: the problem's ocName, else the configured one, else the reference alarm, else the group name. */
    @Test
    public void createAlarmEntityName() throws Exception {
        // This problem returns its own operation context, "pbOc", which takes precedence over the
        // configured "oc1".
        TestProblem withOc = new TestProblem(TestProblem.newScenario("o")) {
            @Override
            public String getOcName(Event referenceEvent) {
                return "pbOc";
            }
        };
        TeMIPActionsFactory f = factory(true, null, "ocName", "oc1");
        // Before execution the entity name uses alarm_object 0; only the executed create assigns a
        // real, positive number.
        assertEquals("operation_context pbOc alarm_object 0",
                cmds(f.createAlarm(new Action(), problem.scenario, group, withOc, alarm)).get("entityName"));
        // Without an ocName parameter, the entity name falls back to the reference alarm's
        // identifier.
        f = factory(true, null);
        Action create = f.createAlarm(new Action(), problem.scenario, group, problem, alarm);
        assertEquals(alarm.getIdentifier(), cmds(create).get("entityName"));
        create.execute();
        // After execution the new identifier still uses "oc1", which comes from the reference
        // alarm's context.
        assertTrue(((Alarm) queue.get(0)).getIdentifier().matches("operation_context oc1 alarm_object [1-9][0-9]*"));
        assertNotEquals(alarm.getIdentifier(), ((Alarm) queue.get(0)).getIdentifier());
        // A plain `Event` has no TeMIP identifier, so the group name "grp" becomes the entity
        // name.
        create = f.createAlarm(new Action(), problem.scenario, group, problem, new Event("ev"));
        assertEquals("grp", cmds(create).get("entityName"));
    }

    /** Configured mappings override the default ones; unmapped keys are left as they are. */
    @Test
    public void attributesMapping() throws Exception {
        // Maps "userText" to "My_Text" and "site" to "Site_Name". Keys not mapped here keep their
        // default TeMIP names, such as "Probable_Cause".
        AttributesMapping mapping = new AttributesMapping();
        mapping.getAttribute().add(new StringItem("userText", "My_Text"));
        mapping.getAttribute().add(new StringItem("site", "Site_Name"));
        TeMIPActionsFactory f = factory(false, mapping);
        Map<String, String> create = cmds(f.createAlarm(new Action(), problem.scenario, group, problem, alarm));
        assertTrue(create.get("My_Text").contains("<group>grp</group>"));
        // A configured mapping replaces the default "User_Text" command instead of adding a second
        // one.
        assertFalse(create.containsKey("User_Text"));
        assertEquals("cause", create.get("Probable_Cause"));
        Map<String, String> update = cmds(f.updateAlarm(new Action(), problem.scenario, alarm, problem,
                List.of(new KV("userText", "a"), new KV("site", "b"), new KV("perceivedSeverity", "c"),
                        new KV("other", "d"))));
        assertEquals("a", update.get("My_Text"));
        assertEquals("b", update.get("Site_Name"));
        assertEquals("c", update.get("Perceived_Severity"));
        // A key with neither a configured nor a default mapping, here "other", is passed through
        // under its own name.
        assertEquals("d", update.get("other"));
    }

    /** Reference_Alarm is copied always, only for non problem alarms, or never, as the two flags say. */
    @Test
    public void referenceAlarmCopyFlags() throws Exception {
        Alarm pbAlarm = new Alarm("pb");
        // This user text marks `pbAlarm` as an alarm created by a problem, which is what the copy
        // flags distinguish.
        pbAlarm.setCustomFieldValue("userText", "<trigger>t</trigger><group>g</group>");
        // Each row of `configs` pairs with the same row of `expected`, giving the Reference_Alarm
        // for `pbAlarm` and then for the plain alarm. The defaults copy both, row two drops the
        // problem alarm, and row three drops both.
        Object[][] configs = { {}, { "copyReferenceAlarmOnPbAlarmCreation", false },
                { "copyReferenceAlarmOnPbAlarmCreation", false, "copyReferenceAlarmWhenNotPbAlarm", false } };
        String[][] expected = { { "pb", alarm.getIdentifier() }, { null, alarm.getIdentifier() }, { null, null } };
        for (int i = 0; i < configs.length; i++) {
            // Each `configs` row is passed as the whole varargs array; the empty row adds no
            // parameters.
            TeMIPActionsFactory f = factory(false, null, configs[i]);
            assertEquals(expected[i][0], cmds(f.createAlarm(new Action(), problem.scenario, group, problem, pbAlarm))
                    .get("Reference_Alarm"));
            assertEquals(expected[i][1], cmds(f.createAlarm(new Action(), problem.scenario, group, problem, alarm))
                    .get("Reference_Alarm"));
        }
    }

    /** SOAP_User and UserId are added once: the action's own, else the configured, else the defaults. */
    @Test
    public void soapUserAndUserId() throws Exception {
        TeMIPActionsFactory f = factory(false, null);
        Action action = new Action();
        action.addCommand("SOAP_User", "op");
        action.addCommand("UserId", "me");
        f.acknowledgeAlarm(action, problem.scenario, alarm, problem);
        // Four entries are the two given ones plus "directiveName" and "entityName", so neither
        // SOAP_User nor UserId is added again.
        assertEquals(4, action.getCommand().getEntry().size());
        assertEquals("op", cmds(action).get("SOAP_User"));
        assertEquals("me", cmds(action).get("UserId"));
        action = f.clearAlarm(new Action(), problem.scenario, alarm, problem);
        assertEquals("uca", cmds(action).get("SOAP_User"));
        // The default UserId embeds this action's own id.
        assertEquals("UCA EBC - ActionId: " + action.getActionId(), cmds(action).get("UserId"));
        // The configured user " bob " is trimmed to "bob".
        f = factory(false, null, "user", " bob ", "userId", "u1");
        action = f.terminateAlarm(new Action(), problem.scenario, alarm, problem);
        assertEquals("bob", cmds(action).get("SOAP_User"));
        assertEquals("u1", cmds(action).get("UserId"));
    }

    /** A TeMIP identifier (any case) gives OC#AO; another one loses its spaces. */
    @Test
    public void computeAlarmId() {
        // "OC1#7" comes from "oc1" and "7". The keywords match in any case, and a non-TeMIP
        // identifier such as "nms 12 a" only loses its spaces.
        assertEquals("OC1#7", TeMIPActionsFactory.computeAlarmId(alarm));
        assertEquals("OC#9", TeMIPActionsFactory.computeAlarmId(new Alarm("OPERATION_CONTEXT Oc Alarm_Object 9")));
        assertEquals("nms12a", TeMIPActionsFactory.computeAlarmId(new Alarm("nms 12 a")));
    }
}
