package com.hp.uca.expert.vp.common.core;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.vp.common.actions.internal.InternalActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.ActionsFactoriesSelection;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.common.util.TagChecker;
import com.hp.umb.adapter.utilities.SourceIdentifier;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Picks, for each event, the action group or trouble ticket group to use, from the maps and
 * default names inherited from the topology.
 */
public abstract class CommonActionsFactoriesSelector extends CommonTopology implements ActionsFactoriesSelection {
    public CommonActionsFactoriesSelector(Logger log) {
        super(log);
    }

    /**
     * Performs an action group selection based on the source identifier if present.
     * <p/>
     * If the source identifier is not present, return the default action group.
     *
     * @return the action, which may be null
     */
    @Override
    public SupportedActions chooseSupportedActions(Event event, CommonActionInterface problemOrPropagation)
        throws Exception {
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "chooseSupportedActions()", event.getIdentifier());
        }
        SupportedActions supportedActions = null;
        // A present source identifier excludes the default action name, even when neither lookup
        // below finds a group.
        if (event.getSourceIdentifier() != null) {
            if (log.isDebugEnabled()) {
                log.debug("Using SourceIdentifier=" + event.getSourceIdentifier());
            }
            String sourceIdAsColumnSeparatedString = event.getSourceIdentifier();
            String actionGroupName = SourceIdentifier.getActionGroupName(sourceIdAsColumnSeparatedString);
            supportedActions = getSupportedActions().get(actionGroupName);
            if (supportedActions == null) {
                // Second attempt: the identifier in legacy form, as used for mediation-based keys.
                String mediationId = SourceIdentifier.getLegacyFormat(sourceIdAsColumnSeparatedString);
                supportedActions = getSupportedActions().get(mediationId);
            }
        } else if (getDefaultActionName() != null) {
            if (log.isDebugEnabled()) {
                log.debug("Using DefaultActionName=" + getDefaultActionName());
            }
            supportedActions = getSupportedActions().get(getDefaultActionName());
        }

        // Nothing selected yet: with one external group beside the internal one, use the external group
        if (supportedActions == null && getSupportedActions().size() == 2) { // 1 external + 1 internal = 2 groups
            for (Map.Entry<String, SupportedActions> supportedActionsEntry : getSupportedActions().entrySet()) {
                if (!(supportedActionsEntry.getValue() instanceof InternalActionsFactory)) {
                    // Skip the internal action group
                    supportedActions = supportedActionsEntry.getValue();
                    break;
                }
            }
        }

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "chooseSupportedActions()", supportedActions == null ? null : supportedActions.getName());
        }
        return supportedActions;
    }

    /**
     * Performs an action group selection for internal actions.
     *
     * @return the action, which may be null
     */
    @Override
    public SupportedActions chooseSupportedInternalActions(Event event,
        CommonActionInterface problemOrPropagation) throws Exception {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "chooseSupportedInternalActions()", event.getIdentifier());
        }

        SupportedActions supportedActions = null;

        // Returns the first InternalActionsFactory found in the map, or null when the map holds
        // none.
        for (Map.Entry<String, SupportedActions> supportedActionsEntry : getSupportedActions().entrySet()) {
            if (supportedActionsEntry.getValue() instanceof InternalActionsFactory) {
                supportedActions = supportedActionsEntry.getValue();
                break;
            }
        }

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "chooseSupportedInternalActions()", supportedActions == null ? null : supportedActions.getName());
        }

        return supportedActions;
    }

    /**
     * Performs an action Trouble Ticket group selection.
     * <p/>
     * Choose SupportedTroubleTicketActions
     * 1) Use the TT system name tag
     * 2) Use the passing filters tags of the context
     * 3) Use the default trouble ticket action
     * If none is found and only 1 is defined, use it
     *
     * @return the action, which may be null
     */
    @Override
    public SupportedTroubleTicketActions chooseSupportedTroubleTicketActions(Event event,
        CommonActionInterface problemOrPropagation) throws Exception {

        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "chooseSupportedTroubleTicketActions()", event.getIdentifier());
        }

        SupportedTroubleTicketActions supportedTroubleTicketActions = null;

        // Order of preference: the TT system name tag, then the context's passing filter tags,
        // then the default, then the single defined group.
        String tagValue = getTTSystemName(event);
        if (!TagChecker.isEmpty(tagValue)) {
            supportedTroubleTicketActions = getSupportedTroubleTicketActions().get(tagValue);
        }
        if (supportedTroubleTicketActions == null) {
            //Try from tag context.
            Set<String> tags = event.getPassingFiltersTags().get(getContextName());
            if (tags != null) {
                for (String tTActionsName : getSupportedTroubleTicketActions().keySet()) {
                    if (tags.contains(tTActionsName)) {
                        supportedTroubleTicketActions = getSupportedTroubleTicketActions().get(tTActionsName);
                        // A key mapped to a null value does not stop the search.
                        if (supportedTroubleTicketActions != null) {
                            break;
                        }
                    }
                }
            }
        }

        if (supportedTroubleTicketActions == null && getDefaultTroubleTicketAction() != null) {
            if (log.isDebugEnabled()) {
                log.debug("Using DefaultTroubleTicketAction=" + getDefaultTroubleTicketAction());
            }
            supportedTroubleTicketActions = getSupportedTroubleTicketActions().get(getDefaultTroubleTicketAction());
        }

        // use the only SupportedTroubleTicketActions defined
        if (supportedTroubleTicketActions == null
            && getSupportedTroubleTicketActions().size() == 1) {
            supportedTroubleTicketActions = getSupportedTroubleTicketActions().values().iterator().next();
        }

        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "chooseSupportedTroubleTicketActions()", supportedTroubleTicketActions == null ? null
                : supportedTroubleTicketActions.getName());
        }

        return supportedTroubleTicketActions;
    }
}
