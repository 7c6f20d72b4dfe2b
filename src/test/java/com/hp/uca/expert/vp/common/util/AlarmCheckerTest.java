/*
 * Checks AlarmChecker's static predicates on alarm states, and the check and forAlarms helpers
 * that apply them to a group's alarms or a propagation group's root causes. A propagation group's
 * whole-subtree root causes join these checks and loops only when attachWholeSubTreeRootCauses is
 * set. The mapper predicates use a mapper registered with MapperUtils, and they are null when the
 * mapper name is empty or null.
 */
package com.hp.uca.expert.vp.common.util;

import static com.hp.uca.expert.vp.common.util.AlarmChecker.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.instancemapper.MapperUtils;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AlarmCheckerTest {

    /**
     * Puts the alarm in the group's alarm map under its id, which is the map the group checks go
     * through.
     */
    private static Alarm alarm(String id, Group group) {
        Alarm a = new Alarm(id);
        group.getAlarmsMap().put(id, a);
        return a;
    }

    /** A group is all cleared once its last alarm clears; a consumer acts on the matching alarms only. */
    @Test
    public void groupChecksAndOperations() {
        Group group = new Group("g");
        Alarm a1 = alarm("a1", group);
        Alarm a2 = alarm("a2", group);
        a1.setNetworkState(NetworkState.CLEARED);
        assertFalse(checkAllCleared(group));
        // One of the two alarms is cleared, so checkOneAlarm holds while checkAllCleared does not.
        assertTrue(checkOneAlarm(group, CLEARED));
        a2.setOperatorState(OperatorState.ACKNOWLEDGED);
        // The consumer gets the extra state argument, and only the not-cleared a2 is set to
        // CLEARED.
        forAlarms(group, NCLEARED, (a, state) -> a.setNetworkState(state), NetworkState.CLEARED);
        assertTrue(checkAllCleared(group));
        List<Alarm> seen = new ArrayList<>();
        // a2 was acknowledged above, so only a1 passes NACKNOWLEDGED.
        forAlarms(group, NACKNOWLEDGED, seen::add);
        assertEquals(Arrays.asList(a1), seen);
    }

    /** The predicates test the states they name. */
    @Test
    public void statePredicates() {
        Alarm a = new Alarm("a");
        // A new alarm is neither cleared nor acknowledged, and TRUE matches any alarm.
        assertTrue(NCLEARED.test(a) && NACKNOWLEDGED.test(a) && TRUE.test(a));
        assertFalse(CLEARED.test(a) || CLEARED_OR_TERMINATED.test(a) || HANDLED.test(a));
        a.setOperatorState(OperatorState.TERMINATED);
        // A TERMINATED operator state meets cleared-or-terminated without a network clear, and
        // still counts as not acknowledged.
        assertTrue(CLEARED_OR_TERMINATED.test(a));
        assertTrue(NACKNOWLEDGED.test(a));
        a.setOperatorState(OperatorState.ACKNOWLEDGED);
        a.setNetworkState(NetworkState.CLEARED);
        a.setProblemState(ProblemState.HANDLED);
        assertTrue(CLEARED_OR_TERMINATED.test(a) && HANDLED.test(a) && !NCLEARED.test(a) && !NACKNOWLEDGED.test(a));
        assertFalse(checkOne(Arrays.asList(new Alarm("b")), CLEARED));
        // With an empty list, checkAll is true because no alarm fails.
        assertTrue(checkAll(new ArrayList<>(), CLEARED));
    }

    /** Subtree root causes are checked and operated on only when the group attaches them. */
    @Test
    public void rootCausesWithSubtreeFlag() {
        PropagationGroup group = new PropagationGroup("pg");
        Alarm root = new Alarm("r");
        root.setNetworkState(NetworkState.CLEARED);
        group.getRootCauseAlarmsMap().put("r", root);
        Alarm sub = new Alarm("s");
        group.getWholeSubTreeRootCauses().add(sub);
        // sub is not attached yet, so only the cleared root counts.
        assertTrue(checkAllCleared(group));
        List<Alarm> seen = new ArrayList<>();
        forRootCauseAlarms(group, TRUE, seen::add);
        assertEquals(Arrays.asList(root), seen);
        group.setAttachWholeSubTreeRootCauses(true);
        assertFalse(checkAllCleared(group));
        assertFalse(checkRootCauseAlarms(group, NCLEARED));
        seen.clear();
        forRootCauseAlarms(group, TRUE, seen::add);
        assertEquals(Arrays.asList(root, sub), seen);
    }

    /** Mapper predicates: match, no match, mapping the group's name or its problem alarm; none for no mapper. */
    @Test
    public void mapperPredicates() {
        // The mapper maps an alarm to its "site" field; below, the empty string counts as no
        // match.
        MapperUtils.addMapper("site", a -> a.getCustomFieldValue("site"));
        Alarm paris = new Alarm("p");
        paris.setCustomFieldValue("site", "Paris");
        Alarm none = new Alarm("n");
        none.setCustomFieldValue("site", "");
        assertTrue(testMatch("site").test(paris));
        assertFalse(testMatch("site").test(none));
        assertTrue(testNoMatch("site").test(none));
        assertFalse(testNoMatch("site").test(paris));
        Group named = new Group("Paris");
        Group other = new Group("g");
        // The mapped value "Paris" equals the group's name. For group "g" there is no match until
        // its problem alarm, which also maps to "Paris", is set.
        assertTrue(testIsMapping("site", named).test(paris));
        assertFalse(testIsMapping("site", other).test(paris));
        Alarm problem = new Alarm("pa");
        problem.setCustomFieldValue("site", "Paris");
        other.setProblemAlarm(problem);
        assertTrue(testIsMapping("site", other).test(paris));
        // An empty or null mapper name gives a null predicate.
        assertNull(testMatch(""));
        assertNull(testNoMatch(null));
        assertNull(testIsMapping("", other));
    }
}
