/*
 * Checks how the problem picks, for an event, the action factory, the internal factory and the
 * trouble-ticket factory among those it instantiated. The problem helper registers each named
 * group with DBActionsFactory and a default name, so the tests tell factories apart by name only;
 * addTroubleTicketActions does the same with UTTL trouble-ticket factories. Selection depends on
 * the event's source identifier and on tags and params held by the event and by the problem's
 * context.
 */
package com.hp.uca.expert.vp.common.core;

import static org.junit.Assert.*;

import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.actions.uttl.UTTLTroubleTicketActionsFactory;
import com.hp.uca.expert.vp.im.config.TroubleTicketAction;

import java.util.Collections;

import org.junit.Test;

public class CommonActionsFactoriesSelectorTest {

    /**
     * Instantiates with test mode off and the configuration mandatory; every group uses
     * DBActionsFactory, so only the name differs.
     */
    private static TestProblem problem(String defaultName, String... names) throws Exception {
        TestProblem problem = new TestProblem(TestProblem.newScenario("CommonActionsFactoriesSelectorTest"));
        for (String name : names) {
            problem.actions.getAction().add(TestProblem.action(name, DBActionsFactory.class));
        }
        problem.actions.setDefault(defaultName);
        problem.instantiateSupportedActions(false, true);
        return problem;
    }

    /**
     * Registers the trouble-ticket factories under their names, sets the given default name as is,
     * even null, and instantiates them with test mode off.
     */
    private static void addTroubleTicketActions(TestProblem problem, String defaultName, String... names)
            throws Exception {
        for (String name : names) {
            TroubleTicketAction action = new TroubleTicketAction();
            action.setName(name);
            action.setActionReference(name);
            action.setActionClass(UTTLTroubleTicketActionsFactory.class.getName());
            problem.troubleTicketActions.getTroubleTicketAction().add(action);
        }
        problem.troubleTicketActions.setDefault(defaultName);
        problem.instantiateSupportedTroubleTicketActions(false);
    }

    private static Event event(String sourceIdentifier) {
        Event event = new Event("e1");
        event.setSourceIdentifier(sourceIdentifier);
        return event;
    }

    /**
     * Returns null for a null factory so assertEquals can compare the name of a missing choice.
     */
    private static String name(Object factory) {
        return factory == null ? null : ((com.hp.uca.expert.vp.common.actions.CommonFactory) factory).getName();
    }

    /** The factory of the event's action group, the internal factory and the trouble ticket factory. */
    @Test
    public void choosesFactoriesForEvent() throws Exception {
        TestProblem problem = new TestProblem(TestProblem.newScenario("job2"));
        problem.actions.getAction().add(TestProblem.action("DB", DBActionsFactory.class));
        problem.actions.getAction().add(TestProblem.action("TEMIP", TeMIPActionsFactory.class));
        problem.actions.setDefault("DB");
        problem.instantiateSupportedActions(true, true);
        addTroubleTicketActions(problem, null, "UTTL");
        // The middle segment "TEMIP" of the source identifier selects the TEMIP group rather than
        // the default DB.
        Event event = event("mediation:TEMIP:flow");

        assertTrue(problem.chooseSupportedActions(event, problem) instanceof TeMIPActionsFactory);
        assertTrue(problem.chooseSupportedInternalActions(event, problem) instanceof InternalActionsFactory);
        assertTrue(problem.chooseSupportedTroubleTicketActions(event, problem) instanceof UTTLTroubleTicketActionsFactory);
    }

    /** Action group by source identifier, legacy format, default action, or the single external group. */
    @Test
    public void choosesActionGroup() throws Exception {
        TestProblem problem = problem("DB", "DB", "NMS");
        // A three-part source picks its middle segment, a one-part source is taken whole as the
        // group name, and no source falls back to the default DB.
        assertEquals("NMS", name(problem.chooseSupportedActions(event("med:NMS:flow"), problem)));
        assertEquals("NMS", name(problem.chooseSupportedActions(event("NMS"), problem)));
        assertEquals("DB", name(problem.chooseSupportedActions(event(null), problem)));
        // An unknown middle segment gives null while two groups exist, and so does a default that
        // names no group.
        assertNull(problem.chooseSupportedActions(event("med:unknown:flow"), problem));
        assertNull(problem("unknown", "DB", "NMS").chooseSupportedActions(event(null), problem));

        TestProblem single = problem(null, "DB");
        // With only one external group, that group is chosen for an unknown source and for no
        // source, although no default is set.
        assertEquals("DB", name(single.chooseSupportedActions(event("med:unknown:flow"), single)));
        assertEquals("DB", name(single.chooseSupportedActions(event(null), single)));
    }

    /** Trouble ticket factory by TT system tag (event, then context), context tag, default, or the only one. */
    @Test
    public void choosesTroubleTicketFactory() throws Exception {
        TestProblem problem = problem(null, "DB");
        addTroubleTicketActions(problem, "TT2", "TT1", "TT2", "TT3");
        Event event = event(null);
        // Nothing on the event or the problem names a system, so the default TT2 is chosen.
        assertEquals("TT2", name(problem.chooseSupportedTroubleTicketActions(event, problem)));

        // A tag on the event under the problem's context picks TT3; the same kind of tag under
        // another context is ignored.
        event.getPassingFiltersTags().put(TestProblem.CONTEXT, Collections.singleton("TT3"));
        assertEquals("TT3", name(problem.chooseSupportedTroubleTicketActions(event, problem)));
        event.getPassingFiltersTags().put("OtherContext", Collections.singleton("TT1"));
        assertEquals("TT3", name(problem.chooseSupportedTroubleTicketActions(event, problem)));

        // The problem's TT.System.Name tag outranks the event's context tag TT3.
        problem.tags.put("TT.System.Name", "TT1");
        assertEquals("TT1", name(problem.chooseSupportedTroubleTicketActions(event, problem)));

        // The event's TT.System.Name param under the context outranks the problem's tag TT1.
        event.getPassingFiltersParams().put(TestProblem.CONTEXT, Collections.singletonMap("TT.System.Name", "TT2"));
        assertEquals("TT2", name(problem.chooseSupportedTroubleTicketActions(event, problem)));

        problem.tags.put("TT.System.Name", "unknown");
        event.getPassingFiltersParams().clear();
        event.getPassingFiltersTags().clear();
        // An unknown system name with nothing else set falls back to the default TT2.
        assertEquals("TT2", name(problem.chooseSupportedTroubleTicketActions(event, problem)));

        TestProblem noDefault = problem(null, "DB");
        addTroubleTicketActions(noDefault, null, "TT1", "TT2");
        // Two factories and no default give null, while a single factory is chosen even when the
        // default names none.
        assertNull(noDefault.chooseSupportedTroubleTicketActions(event, noDefault));
        TestProblem onlyOne = problem(null, "DB");
        addTroubleTicketActions(onlyOne, "unknown", "TT1");
        assertEquals("TT1", name(onlyOne.chooseSupportedTroubleTicketActions(event, onlyOne)));
    }
}
