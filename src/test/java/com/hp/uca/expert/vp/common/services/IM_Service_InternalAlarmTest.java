/*
 * Checks how IM_Service_InternalAlarm sorts alarms into internal and public, and how it handles
 * the conversion flag. An alarm made by TestProblem's internal factory is internal.
 * requestPublicConversion marks it as being converted, and cancelPublicConversion removes that
 * mark. The public and null alarms in these tests are not marked. Null counts as public for
 * isPublicOrNull but not for isPublicNotNull.
 */
package com.hp.uca.expert.vp.common.services;

import static com.hp.uca.expert.vp.common.services.IM_Service_InternalAlarm.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.mediation.action.client.Action;

import org.junit.Test;

public class IM_Service_InternalAlarmTest {

    /** The alarm the internal factory creates is internal, and can be flagged for conversion and back. */
    @Test
    public void internalFactoryAlarmGoesThroughConversionFlags() throws Exception {
        TestProblem problem = new TestProblem(TestProblem.newScenario("pd"));
        problem.instantiateSupportedActions(true, true);
        Alarm trigger = new Alarm("a1");
        problem.chooseSupportedInternalActions(trigger, problem).createAlarm(new Action(), problem.scenario,
                new Group("g"), problem, trigger);
        Alarm created = (Alarm) Bootstrap.getInstance().getDispatcher().getQueue().get(0);
        assertTrue(isInternal(created));
        assertFalse(isPublicOrNull(created));
        requestPublicConversion(created);
        assertTrue(isInternalBeingConverted(created));
        // While it is being converted, the alarm is still not reported as public.
        assertFalse(isPublicNotNull(created));
        cancelPublicConversion(created);
        assertFalse(isInternalBeingConverted(created));
        // After the cancel, the alarm is back to plainly internal: not flagged and not public.
        assertFalse(isPublicOrNull(created));
    }

    /** Public alarms stay public whatever is requested; null counts as public only for isPublicOrNull. */
    @Test
    public void publicAndNullAlarms() {
        Alarm alarm = new Alarm("p");
        requestPublicConversion(alarm);
        assertFalse(isInternalBeingConverted(alarm));
        assertTrue(isPublicNotNull(alarm));
        assertFalse(isInternal(alarm));
        assertTrue(isPublicOrNull(null));
        assertFalse(isPublicNotNull(null));
        assertFalse(isInternalBeingConverted(null));
        // Passing null to request or cancel is expected to do nothing and not throw.
        requestPublicConversion(null);
        cancelPublicConversion(null);
        // An InternalAlarm that wraps a public alarm is internal itself. Cancelling before any
        // request leaves it unflagged.
        InternalAlarm internal = new InternalAlarm(alarm);
        cancelPublicConversion(internal);
        assertFalse(isInternalBeingConverted(internal));
        requestPublicConversion(internal);
        // A second request keeps the flag set.
        requestPublicConversion(internal);
        assertTrue(isInternalBeingConverted(internal));
    }
}
