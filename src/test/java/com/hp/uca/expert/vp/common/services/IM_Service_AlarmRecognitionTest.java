/*
 * Checks how problem-detection alarms are told apart from topology-propagation alarms by their
 * user text. It also checks that the trigger, group, action, propagation group and internal alarm
 * id can be pulled out of that text. The first test has TestProblem's internal action factory
 * create an alarm, then reads that alarm back from the Bootstrap dispatcher queue. The second test
 * builds its texts straight from the format constants and puts them in a custom field or in
 * additionalInformation.
 */
package com.hp.uca.expert.vp.common.services;

import static com.hp.uca.expert.vp.common.services.IM_Service_AlarmRecognition.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.mediation.action.client.Action;

import org.junit.Test;

public class IM_Service_AlarmRecognitionTest {

    /** The problem alarm the internal factory creates is recognised as a problem alarm, its parts extracted. */
    @Test
    public void recognisesProblemAlarmCreatedByFactory() throws Exception {
        TestProblem problem = new TestProblem(TestProblem.newScenario("pd"));
        // The supported actions are instantiated here, before chooseSupportedInternalActions picks
        // a factory from them.
        problem.instantiateSupportedActions(true, true);
        Alarm trigger = new Alarm("a1");
        Group group = new Group("g1");
        Action action = new Action();
        problem.chooseSupportedInternalActions(trigger, problem).createAlarm(action, problem.scenario, group, problem,
                trigger);
        // createAlarm returns nothing, so the new alarm is read from index 0 of the dispatcher
        // queue; any alarm queued earlier would be read instead.
        Alarm created = (Alarm) Bootstrap.getInstance().getDispatcher().getQueue().get(0);
        assertTrue(isCreatedByProblemDetection(created, "userText"));
        assertFalse(isCreatedByTopologyStatePropagator(created, "userText"));
        String text = created.getCustomFieldValue("userText");
        assertEquals("a1", extractTrigger(text));
        assertEquals("g1", extractGroup(text));
        // The action part is not the bare id: it comes back wrapped as "UCA EBC Action Id [<id>]".
        assertEquals("UCA EBC Action Id [" + action.getActionId() + "]", extractAction(text));
    }

    /** Problem and propagation user texts are told apart, in the named custom field or additionalInformation. */
    @Test
    public void problemVersusPropagationTextAndKeyField() {
        Alarm alarm = new Alarm("a");
        // The third format argument, "pg", is the propagation group that extractPropagationGroup
        // returns further down.
        String tp = String.format(TP_USER_TEXT_FORMAT, "1", "t", "pg");
        alarm.setCustomFieldValue("key", tp);
        assertTrue(isCreatedByTopologyStatePropagator(alarm, "key"));
        assertFalse(isCreatedByProblemDetection(alarm, "key"));
        // The text sits only in "key", so looking it up under "userText" finds nothing and gives
        // false.
        assertFalse(isCreatedByTopologyStatePropagator(alarm, "userText"));
        // The propagation text is placed between other lines, and its second argument holds a
        // newline of its own; it is still recognised.
        alarm.setCustomFieldValue("key", "x\n" + String.format(TP_USER_TEXT_FORMAT, "1", "t\nu", "pg") + "\n");
        assertTrue(isCreatedByTopologyStatePropagator(alarm, "key"));
        assertEquals("pg", extractPropagationGroup(tp));
        // Here the field name "additionalInformation" points the check at the alarm's
        // additionalInformation instead of a custom field. The fourth format argument is the
        // internal alarm id read back below.
        alarm.setAdditionalInformation("x\n" + String.format(PB_USER_TEXT_FORMAT_CONVERTED, "1", "t", "g", "int-7"));
        assertTrue(isCreatedByProblemDetection(alarm, "additionalInformation"));
        assertFalse(isCreatedByProblemDetection(alarm, "key"));
        assertEquals("int-7", extractInternalAlarmIdentifier(alarm.getAdditionalInformation()));
        // A propagation text has no group part, so extractGroup gives null for it.
        assertNull(extractGroup(tp));
    }
}
