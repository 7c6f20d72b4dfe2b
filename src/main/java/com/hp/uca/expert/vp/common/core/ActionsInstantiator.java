/*
 * Builds and holds action factories from configuration. A subclass supplies the action and
 * trouble-ticket definitions and a way to create an object from a class name, and each definition
 * becomes a configured factory keyed by its name. instantiateSupportedActions and
 * instantiateSupportedTroubleTicketActions each read their definitions, record the configured
 * default name, then build factories one by one into two lazily created maps. For ordinary
 * actions, an internal action group is added whenever the configuration lacks one.
 */
package com.hp.uca.expert.vp.common.core;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.engine.exception.ConfigurationException;
import com.hp.uca.expert.vp.common.actions.ActionsFactory;
import com.hp.uca.expert.vp.common.actions.TroubleTicketActionsFactory;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.im.config.Action;
import com.hp.uca.expert.vp.im.config.Actions;
import com.hp.uca.expert.vp.im.config.TroubleTicketAction;
import com.hp.uca.expert.vp.im.config.TroubleTicketActions;
import com.hp.uca.expert.vp.im.config.UMBActionReferences;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActionsInstantiator {

    private static final Logger LOG = LoggerFactory.getLogger(ActionsInstantiator.class);

    /**
     * Serves as name, reference and map key of the built-in internal group, and is compared
     * against configured action names to decide whether that group must be added.
     */
    protected final static String ACTION_NAME_UCA_INTERNAL = "UCA-INTERNAL";

    /**
     * Keyed by each factory's name, so a later definition with the same name replaces an earlier
     * one. It is created on first access by its getter, so code should go through the getter
     * rather than read the field.
     */
    private Map<String, SupportedActions> supportedActionsMap;

    private Map<String, SupportedTroubleTicketActions> supportedTroubleTicketActionsMap;

    /**
     * Copied from the configuration's default value without checking that a factory of that name
     * exists; stays null until definitions have been read.
     */
    private String defaultActionName;

    private String defaultTroubleTicketAction;

    /**
     * Creates the map on first call and then returns that same mutable instance, so entries added
     * or removed by callers are seen by later lookups.
     */
    public Map<String, SupportedActions> getSupportedActionsMap() {
        if (supportedActionsMap == null) {
            supportedActionsMap = new HashMap<String, SupportedActions>();
        }
        return supportedActionsMap;
    }

    public Map<String, SupportedTroubleTicketActions> getSupportedTroubleTicketActionsMap() {
        if (supportedTroubleTicketActionsMap == null) {
            supportedTroubleTicketActionsMap = new HashMap<String, SupportedTroubleTicketActions>();
        }
        return supportedTroubleTicketActionsMap;
    }

    /**
     * A failed read is only logged unless mandatory is true, in which case the
     * ConfigurationException propagates. When it is swallowed, actions stays null and the map is
     * left unchanged. A failure while building any single factory is not caught, so factories
     * registered before it remain in the map.
     */
    public void instantiateSupportedActions(boolean testMode, boolean mandatory) throws ConfigurationException {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "instantiateSupportedActions()");
        }

        Actions actions = null;

        try {
            actions = getActionsFromProperties();
        } catch (ConfigurationException e) {
            LOG.warn("Actions are not defined: " + e.getMessage());
            if (mandatory) {
                // Rethrow the exception if these so-called mandatory actions must be defined/supported
                throw e;
            }
        }

        if (actions != null) {
            defaultActionName = actions.getDefault();

            // If no UCA internal action(s) is configured, then add the default 'UCA-INTERNAL' action by code...
            int countMatches = CollectionUtils.countMatches(actions.getAction(), new Predicate() {

                @Override
                public boolean evaluate(Object o) {
                    return ACTION_NAME_UCA_INTERNAL.equals(((Action) o).getName());
                }
            });

            // countMatches is the number of configured actions named exactly UCA-INTERNAL. Only
            // zero triggers the addition, so a configured internal action keeps its own class and
            // settings.
            if (countMatches == 0) {
                Action internalAction = new Action();
                internalAction.setName(ACTION_NAME_UCA_INTERNAL);
                internalAction.setActionReference(ACTION_NAME_UCA_INTERNAL);
                internalAction.setActionClass(InternalActionsFactory.class.getName());
                // Appended to the configuration's own list, so the loop below instantiates it like
                // any other definition, and that list keeps the extra entry afterwards.
                actions.getAction().add(internalAction);
            }

            for (Action action : actions.getAction()) {
                SupportedActions supportedActions = instantiateSupportedAction(action, testMode);
                // The key is the factory's name, which instantiateSupportedAction sets from the
                // definition's name.
                getSupportedActionsMap().put(supportedActions.getName(), supportedActions);
            }
        }

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "instantiateSupportedActions()");
        }
    }

    /**
     * Subclass hook; throwing ConfigurationException signals that no actions are defined, and the
     * caller's mandatory flag decides whether that is fatal.
     */
    protected abstract Actions getActionsFromProperties() throws ConfigurationException;

    /**
     * Builds one factory. It creates the configured class through newInstanceOfClass and casts it
     * to ActionsFactory, so any other type throws ClassCastException. It then picks UMB or
     * OpenMediation mode, copies the optional keys, mappings, test mode, name and typed
     * parameters, and finally calls the compute methods.
     */
    protected SupportedActions instantiateSupportedAction(Action action, boolean testMode) throws ConfigurationException {
        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "instantiateSupportedAction()", action.getName());
        }

        // The class name is trimmed, so a definition without a class throws NullPointerException
        // here.
        ActionsFactory actionsFactory = (ActionsFactory) newInstanceOfClass(action.getActionClass().trim());
        UMBActionReferences umbReferences = action.getUMBActionReferences();
        // The presence of UMB references alone selects UMB mode. Otherwise the action reference is
        // trimmed and set, and a missing reference throws NullPointerException.
        if (umbReferences != null) {
            actionsFactory.setUmbBased(true);

            if (LOG.isDebugEnabled()) {
                LOG.debug("instantiateSupportedAction(): action [" + action.getName() + "]  is based on UMB");
            }

            actionsFactory.setUMBActionReferences(umbReferences);
        } else {
            actionsFactory.setUmbBased(false);

            if (LOG.isDebugEnabled()) {
                LOG.debug("instantiateSupportedAction(): action [" + action.getName() + "]  is based on OpenMediation");
            }

            actionsFactory.setActionReference(action.getActionReference().trim());
        }

        // Optional keys are set only when configured, so otherwise the factory keeps whatever
        // value it already holds.
        if (action.getAttributeUsedForKeyDuringRecognition() != null) {
            actionsFactory.setAttributeUsedForKeyDuringRecognition(action.getAttributeUsedForKeyDuringRecognition().trim());
        }

        if (action.getAttributeUsedForKeyPbAlarmCreation() != null) {
            actionsFactory.setAttributeUsedForKeyPbAlarmCreation(action.getAttributeUsedForKeyPbAlarmCreation().trim());
        }

        actionsFactory.setAttributesMappings(action.getAttributesMapping());
        actionsFactory.setTestMode(testMode);
        actionsFactory.setName(action.getName());

        actionsFactory.setBooleans(action.getBooleans());
        actionsFactory.setLongs(action.getLongs());
        actionsFactory.setStrings(action.getStrings());

        // The compute calls come last, after every setter, so the factory is fully configured
        // before its parameter values are computed.
        actionsFactory.computeBooleans();
        actionsFactory.computeLongs();
        actionsFactory.computeStrings();

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "instantiateSupportedAction()");
        }
        return actionsFactory;
    }

    /**
     * @param className the action class name
     * @return a new instance of the action class name.
     *
     */
    protected abstract Object newInstanceOfClass(String className) throws ConfigurationException;

    /**
     * Follows the same steps as instantiateSupportedAction, but casts to
     * TroubleTicketActionsFactory and copies no recognition keys or attribute mappings.
     */
    protected SupportedTroubleTicketActions instantiateSupportedTroubleTicketAction(TroubleTicketAction action,
        boolean testMode) throws ConfigurationException {
        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "instantiateSupportedTroubleTicketAction()", action.getName());
        }

        TroubleTicketActionsFactory troubleTicketActionsFactory = (TroubleTicketActionsFactory) newInstanceOfClass(action.getActionClass()
            .trim());
        UMBActionReferences umbReferences = action.getUMBActionReferences();
        if (umbReferences != null) {
            troubleTicketActionsFactory.setUmbBased(true);

            if (LOG.isDebugEnabled()) {
                LOG.debug("instantiateSupportedTroubleTicketAction(): action [" + action.getName()
                    + "]  is based on UMB");
            }

            troubleTicketActionsFactory.setUMBActionReferences(umbReferences);
        } else {
            troubleTicketActionsFactory.setUmbBased(false);

            if (LOG.isDebugEnabled()) {
                LOG.debug("instantiateSupportedTroubleTicketAction(): action [" + action.getName()
                    + "]  is based on OpenMediation");
            }

            troubleTicketActionsFactory.setActionReference(action.getActionReference().trim());
        }
        troubleTicketActionsFactory.setTestMode(testMode);
        troubleTicketActionsFactory.setName(action.getName());

        troubleTicketActionsFactory.setBooleans(action.getBooleans());
        troubleTicketActionsFactory.setLongs(action.getLongs());
        troubleTicketActionsFactory.setStrings(action.getStrings());

        troubleTicketActionsFactory.computeBooleans();
        troubleTicketActionsFactory.computeLongs();
        troubleTicketActionsFactory.computeStrings();

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "instantiateSupportedTroubleTicketAction()");
        }
        return troubleTicketActionsFactory;
    }

    /**
     * Unlike instantiateSupportedActions, a failed read is always logged with its stack trace and
     * swallowed, and no internal entry is added. In that case the map and default name are left
     * unchanged.
     */
    public void instantiateSupportedTroubleTicketActions(boolean testMode) throws ConfigurationException {

        if (LOG.isTraceEnabled()) {
            LogHelper.enter(LOG, "instantiateSupportedTroubleTicketActions()");
        }

        TroubleTicketActions troubleTicketActions = null;

        try {
            troubleTicketActions = getTroubleTicketActionsFromProperties();
        } catch (ConfigurationException e) {
            LOG.warn("TroubleTicketActionsFactory are not defined: " + e.getMessage(), e);
        }

        if (troubleTicketActions != null) {
            // May be null when the configuration names no default.
            defaultTroubleTicketAction = troubleTicketActions.getDefault();

            // Same last-wins rule as the actions map: two definitions with one name leave only the
            // later factory.
            for (TroubleTicketAction troubleTicketAction : troubleTicketActions.getTroubleTicketAction()) {
                SupportedTroubleTicketActions troubleTicketActionsFactory = instantiateSupportedTroubleTicketAction(
                    troubleTicketAction, testMode);
                getSupportedTroubleTicketActionsMap().put(troubleTicketActionsFactory.getName(),
                    troubleTicketActionsFactory);
            }
        }

        if (LOG.isTraceEnabled()) {
            LogHelper.exit(LOG, "instantiateSupportedTroubleTicketActions()");
        }
    }

    /**
     * Subclass hook; its ConfigurationException is never propagated by the caller.
     */
    protected abstract TroubleTicketActions getTroubleTicketActionsFromProperties() throws ConfigurationException;

    /**
     * Returns null until instantiateSupportedActions has read definitions, or when they name no
     * default.
     */
    public String getDefaultActionName() {
        return this.defaultActionName;
    }

    /**
     * Returns null until instantiateSupportedTroubleTicketActions has read definitions, or when
     * they name no default.
     */
    public String getDefaultTroubleTicketAction() {
        return this.defaultTroubleTicketAction;
    }
}
