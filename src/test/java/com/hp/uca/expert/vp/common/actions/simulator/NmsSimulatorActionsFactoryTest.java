/*
 * Tests for the NMS simulator factory. Each of its alarm actions returns an `Action` whose command
 * entries carry the flow name, the alarm identifier and any action-specific values. `createAlarm`
 * instead hands over to the factory named by the "createAlarmTargetAction" parameter. `commands`
 * renders the entries as one list string so each test compares them in a single assertion.
 */
package com.hp.uca.expert.vp.common.actions.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.interfaces.CommonActions.KV;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.mediation.action.client.Action;

import java.util.Collections;

import org.junit.Test;

public class NmsSimulatorActionsFactoryTest {

    private final ScenarioImpl scenario = TestProblem.newScenario("nms");
    private final TestProblem problem = new TestProblem(scenario);
    private final Alarm alarm = new Alarm("n1");

    private SupportedActions factory(String target) throws Exception {
        com.hp.uca.expert.vp.im.config.Action config = TestProblem.action("NMS", NmsSimulatorActionsFactory.class);
        // "createAlarmTargetAction" holds the source identifier of the factory that `createAlarm`
        // is handed to.
        config.getStrings().getString().add(new StringItem("createAlarmTargetAction", target));
        problem.actions.getAction().add(config);
        problem.instantiateSupportedActions(true, true);
        // The last colon-separated part, "flow1", is the flowName the action commands are expected
        // to carry.
        alarm.setSourceIdentifier("NMS:NMS:flow1");
        return problem.chooseSupportedActions(alarm, problem);
    }

    /**
     * Relies on the entry `toString` rendering "key=value", giving e.g. "[flowName=flow1,
     * identifier=n1]". Entry order therefore matters.
     */
    private static String commands(Action action) {
        return action.getCommand().getEntry().toString();
    }

    /** Each action carries the flow name, the identifier and its values. */
    @Test
    public void actionsCarryFlowNameAndIdentifier() throws Exception {
        SupportedActions nms = factory("UCA-EBC");
        // The closing bracket is left off so each case can append its own extra entries.
        String base = "[flowName=flow1, identifier=n1";
        assertEquals(base + ", site=Lyon]", commands(nms.updateAlarm(new Action(), scenario, alarm, problem,
                Collections.singletonList(new KV("site", "Lyon")))));
        assertEquals(base + "]", commands(nms.deleteAlarm(new Action(), scenario, alarm, problem)));
        assertEquals(base + "]", commands(nms.acknowledgeAlarm(new Action(), scenario, alarm, problem)));
        assertEquals(base + "]", commands(nms.unacknowledgeAlarm(new Action(), scenario, alarm, problem)));
        assertEquals(base + "]", commands(nms.terminateAlarm(new Action(), scenario, alarm, problem)));
        assertEquals(base + "]", commands(nms.clearAlarm(new Action(), scenario, alarm, problem)));
        // Handle, release and close each add the ticket as "troubleTicketIdentifier" after the
        // common entries.
        String tt = base + ", troubleTicketIdentifier=TT1]";
        assertEquals(tt, commands(nms.handleAlarm(new Action(), scenario, alarm, problem, "TT1")));
        assertEquals(tt, commands(nms.releaseAlarm(new Action(), scenario, alarm, problem, "TT1")));
        assertEquals(tt, commands(nms.closeAlarm(new Action(), scenario, alarm, problem, "TT1")));
    }

    /** createAlarm hands over to the group named by createAlarmTargetAction. */
    @Test
    public void createAlarmHandsOverToTargetAction() throws Exception {
        SupportedActions nms = factory("UCA-INTERNAL");
        // With "UCA-INTERNAL" as target, `createAlarm` returns no action. An `InternalAlarm` is
        // queued instead, and its source identifier shows which factory produced it.
        assertNull(nms.createAlarm(new Action(), scenario, new Group("g"), problem, alarm));
        InternalAlarm created = (InternalAlarm) Bootstrap.getInstance().getDispatcher().getQueue().get(0);
        assertEquals("UCA-INTERNAL", created.getSourceIdentifier());
    }
}
