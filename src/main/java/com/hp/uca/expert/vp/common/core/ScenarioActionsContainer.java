package com.hp.uca.expert.vp.common.core;

import com.hp.uca.expert.annotations.ParamTag;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.common.interfaces.ActionsAware;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.common.util.TagChecker;

import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;

/**
 * This class holds, for a problem or propagation of a scenario, its instantiated action factories and the
 * tagged values of its context.
 */
public abstract class ScenarioActionsContainer extends ActionsInstantiator implements ActionsAware {

    protected Logger log;

    public ScenarioActionsContainer(Logger log) {
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }

    /**
     * @return the scenario running this problem or propagation
     */
    public abstract Scenario getScenario();

    /**
     * @return the string tags of the context, by tag name
     */
    protected abstract Map<String, String> getStringTags();

    @Override
    public Map<String, SupportedActions> getSupportedActions() {
        // Both getters return the maps filled by the instantiation in ActionsInstantiator.
        return getSupportedActionsMap();
    }

    @Override
    public Map<String, SupportedTroubleTicketActions> getSupportedTroubleTicketActions() {
        return getSupportedTroubleTicketActionsMap();
    }

    // ---- Tag names ----

    public String getCreationTTCustomerIdTag() {
        // The tag names are plain methods, so a subclass can override them to read other tags.
        return "TT.Creation.CustomerId";
    }

    public String getCreationTTDescriptionTag() {
        return "TT.Creation.Description";
    }

    public String getCreationTTFaultyEntityTag() {
        return "TT.Creation.FaultyEntity";
    }

    public String getCreationTTGroupInfosTag() {
        return "TT.Creation.GroupInfos";
    }

    public String getCreationTTImpactedEntitiesTag() {
        return "TT.Creation.ImpactedEntities";
    }

    public String getCreationTTLocationTag() {
        return "TT.Creation.Location";
    }

    public String getCreationTTPriorityTag() {
        return "TT.Creation.Priority";
    }

    public String getCreationTTSummaryTag() {
        return "TT.Creation.Summary";
    }

    public String getTTSystemNameTag() {
        return "TT.System.Name";
    }

    // ---- Tags of the context ----

    /**
     * Returns the value of a string tag of the context, or <b>null</b> when it is not set or empty. A tag that is
     * not set and that the holder class does not declare as a {@link ParamTag} is reported in debug.
     */
    public String getStringTagOrParamTagValue(String tagName, Class<?> paramTagHolder) {
        String value = getStringTags().get(tagName);
        // An empty value is treated exactly like an absent tag.
        if (TagChecker.isEmpty(value)) {
            // The reflective scan of the holder's public methods runs only when debug is on.
            if (log.isDebugEnabled() && !isParamTag(tagName, paramTagHolder)) {
                log.debug("Tag " + tagName + " is neither set nor a parameter tag of " + paramTagHolder.getName());
            }
            return null;
        }
        return value;
    }

    private static boolean isParamTag(String tagName, Class<?> paramTagHolder) {
        for (Method method : paramTagHolder.getMethods()) {
            ParamTag paramTag = method.getAnnotation(ParamTag.class);
            if (paramTag != null && paramTag.name().equals(tagName)) {
                return true;
            }
        }
        return false;
    }

    public String getStringTagValue(String tagName) {
        // Uses the runtime class, so ParamTag methods declared by a subclass count.
        return getStringTagOrParamTagValue(tagName, getClass());
    }

    public boolean getBooleanTagValueOrFalse(String tagName) {
        // An unset tag gives false; only "true", in any case, gives true.
        return Boolean.parseBoolean(getStringTagValue(tagName));
    }

    public Long getDelayTagValue(String tagName) {
        return TagChecker.extractDelayFromTagInMs(getStringTagValue(tagName));
    }

    public Integer getIntegerTagValue(String tagName) {
        String value = getStringTagValue(tagName);
        if (value != null) {
            try {
                // Surrounding spaces are ignored, so " 12 " gives 12. Invalid text is logged at
                // info and treated like an absent tag.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                log.info("Tag " + tagName + " ignored. Invalid value: " + value);
            }
        }
        return null;
    }
}
