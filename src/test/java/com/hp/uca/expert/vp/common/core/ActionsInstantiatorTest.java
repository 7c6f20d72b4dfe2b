/*
 * Checks how the problem builds its action factories and trouble-ticket factories from the actions
 * and troubleTicketActions configuration. Each test fills the configuration lists, calls
 * instantiateSupportedActions with a test-mode flag and a mandatory flag and
 * instantiateSupportedTroubleTicketActions with a test-mode flag, then reads the resulting maps of
 * factories keyed by configured name. The tests cover the automatic UCA-INTERNAL group, a null
 * configuration and how each factory is set from its entry.
 */
package com.hp.uca.expert.vp.common.core;

import static org.junit.Assert.*;

import com.hp.uca.expert.engine.exception.ConfigurationException;
import com.hp.uca.expert.vp.common.TestProblem;
import com.hp.uca.expert.vp.common.actions.ActionsFactory;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.actions.uttl.UTTLTroubleTicketActionsFactory;
import com.hp.uca.expert.vp.im.config.Action;
import com.hp.uca.expert.vp.im.config.AttributesMapping;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.vp.im.config.Strings;
import com.hp.uca.expert.vp.im.config.TroubleTicketAction;
import com.hp.uca.expert.vp.im.config.UMBActionReferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ActionsInstantiatorTest {

    private final TestProblem problem = new TestProblem(TestProblem.newScenario("ActionsInstantiatorTest"));

    /**
     * Builds a UTTL trouble-ticket configuration whose only string is the user id; its name and
     * action reference are the same value.
     */
    private static TroubleTicketAction ttAction(String name, String userId) {
        TroubleTicketAction action = new TroubleTicketAction();
        action.setName(name);
        action.setActionReference(name);
        action.setActionClass(UTTLTroubleTicketActionsFactory.class.getName());
        action.setStrings(new Strings());
        action.getStrings().getString().add(new StringItem(UTTLTroubleTicketActionsFactory.USERID_KEYWORD, userId));
        return action;
    }

    /** The configured factories and trouble ticket factories are instantiated by name, with the defaults. */
    @Test
    public void instantiatesConfiguredFactories() throws Exception {
        problem.actions.getAction().add(TestProblem.action("DB", DBActionsFactory.class));
        problem.actions.getAction().add(TestProblem.action("TEMIP", TeMIPActionsFactory.class));
        problem.actions.setDefault("DB");
        problem.troubleTicketActions.getTroubleTicketAction().add(ttAction("UTTL", "u1"));
        problem.troubleTicketActions.setDefault("UTTL");

        problem.instantiateSupportedActions(true, true);
        problem.instantiateSupportedTroubleTicketActions(true);

        // UCA-INTERNAL is not configured here but still appears, backed by InternalActionsFactory,
        // beside the two configured groups.
        assertEquals(new HashSet<>(Arrays.asList("DB", "TEMIP", "UCA-INTERNAL")), problem.getSupportedActions().keySet());
        assertTrue(problem.getSupportedActions().get("DB") instanceof DBActionsFactory);
        assertTrue(problem.getSupportedActions().get("TEMIP") instanceof TeMIPActionsFactory);
        assertTrue(problem.getSupportedActions().get("UCA-INTERNAL") instanceof InternalActionsFactory);
        assertTrue(problem.getSupportedTroubleTicketActions().get("UTTL") instanceof UTTLTroubleTicketActionsFactory);
        assertEquals("DB", problem.getDefaultActionName());
        assertEquals("UTTL", problem.getDefaultTroubleTicketAction());
    }

    /** The UCA-INTERNAL group is added once when not configured, and a configured one is kept as it is. */
    @Test
    public void addsInternalGroupOnlyWhenNotConfigured() throws Exception {
        problem.actions.getAction().add(TestProblem.action("DB", DBActionsFactory.class));
        // Called twice on purpose: the internal group is added to the configuration list on the
        // first call, and the second call must not add it again, leaving DB and UCA-INTERNAL.
        problem.instantiateSupportedActions(false, true);
        problem.instantiateSupportedActions(false, true);
        assertEquals(2, problem.actions.getAction().size());

        TestProblem configured = new TestProblem(TestProblem.newScenario("configured"));
        Action internal = TestProblem.action("UCA-INTERNAL", InternalActionsFactory.class);
        internal.setAttributeUsedForKeyDuringRecognition("custom");
        // A configured UCA-INTERNAL entry stays the only entry, and its factory keeps the custom
        // recognition key instead of being replaced.
        configured.actions.getAction().add(internal);
        configured.instantiateSupportedActions(false, true);
        assertEquals(1, configured.actions.getAction().size());
        assertEquals("custom", ((ActionsFactory) configured.getSupportedActions().get("UCA-INTERNAL"))
                .getAttributeUsedForKeyDuringRecognition());
    }

    /** A missing actions configuration is rethrown only when mandatory; missing trouble ticket actions never. */
    @Test
    public void missingConfigurationRethrownOnlyWhenMandatory() throws Exception {
        // Both configurations are removed; with the mandatory flag false neither call throws and
        // both factory maps end up empty.
        problem.actions = null;
        problem.troubleTicketActions = null;
        problem.instantiateSupportedActions(false, false);
        problem.instantiateSupportedTroubleTicketActions(false);
        assertTrue(problem.getSupportedActions().isEmpty());
        assertTrue(problem.getSupportedTroubleTicketActions().isEmpty());
        try {
            // The same null actions configuration with the mandatory flag true must throw
            // ConfigurationException; the empty catch is the passing path.
            problem.instantiateSupportedActions(false, true);
            fail("ConfigurationException expected");
        } catch (ConfigurationException expected) {
        }
    }

    /** The instantiator sets test mode, name, reference, computed strings, key attributes and attribute mapping. */
    @Test
    public void setsFactoryFromConfiguration() throws Exception {
        Action temipAction = TestProblem.action("TEMIP", TeMIPActionsFactory.class);
        // Surrounding spaces are given so the test shows the reference and the recognition key are
        // trimmed to "temipRef" and "site".
        temipAction.setActionReference(" temipRef ");
        temipAction.getStrings().getString().add(new StringItem(TeMIPActionsFactory.OC_NAME_KEYWORD, "oc1"));
        temipAction.setAttributeUsedForKeyDuringRecognition(" site ");
        temipAction.setAttributesMapping(new AttributesMapping());
        temipAction.getAttributesMapping().getAttribute().add(new StringItem("site", "Site_Name"));
        Action dbAction = TestProblem.action("DB", DBActionsFactory.class);
        // DB sets only the creation key and an empty UMBActionReferences, while TEMIP sets only
        // the recognition key, so each factory checks a different default.
        dbAction.setAttributeUsedForKeyPbAlarmCreation("pbKey");
        dbAction.setUMBActionReferences(new UMBActionReferences());
        problem.actions.getAction().addAll(Arrays.asList(temipAction, dbAction));
        problem.troubleTicketActions.getTroubleTicketAction().add(ttAction("UTTL", "u1"));

        problem.instantiateSupportedActions(true, true);
        problem.instantiateSupportedTroubleTicketActions(true);

        TeMIPActionsFactory temip = (TeMIPActionsFactory) problem.getSupportedActions().get("TEMIP");
        assertTrue(temip.isTestMode());
        assertEquals("TEMIP", temip.getName());
        // TEMIP has no UMBActionReferences and is not UMB based, while DB, which has them, is.
        assertFalse(temip.isUmbBased());
        assertEquals("temipRef", temip.getActionReference());
        assertEquals("oc1", temip.getOcNameFromActionFactoryConfiguration());
        assertEquals("site", temip.getAttributeUsedForKeyDuringRecognition());
        // No creation key is configured for TEMIP, so it takes its recognition key "site".
        assertEquals("site", temip.getAttributeUsedForKeyPbAlarmCreation());
        assertEquals("Site_Name", temip.getAttributesMapper().getExternalAttribute("site"));
        // The userText to User_Text mapping is not in the configured mapping, which holds only
        // site, so the mapper keeps default entries next to configured ones.
        assertEquals("User_Text", temip.getAttributesMapper().getExternalAttribute("userText"));

        DBActionsFactory db = (DBActionsFactory) problem.getSupportedActions().get("DB");
        assertTrue(db.isUmbBased());
        // DB has no recognition key configured and gets "userText".
        assertEquals("userText", db.getAttributeUsedForKeyDuringRecognition());
        assertEquals("pbKey", db.getAttributeUsedForKeyPbAlarmCreation());

        UTTLTroubleTicketActionsFactory uttl =
                (UTTLTroubleTicketActionsFactory) problem.getSupportedTroubleTicketActions().get("UTTL");
        assertTrue(uttl.isTestMode());
        assertEquals("UTTL", uttl.getName());
        assertEquals("u1", uttl.getUserId());
    }
}
