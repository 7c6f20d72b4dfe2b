package com.hp.uca.expert.vp.common.core;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.annotations.ParamTag;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.event.Filterable;
import com.hp.uca.expert.topology.query.BasicQuery;
import com.hp.uca.expert.vp.common.interfaces.CommonTopologyInterface;
import com.hp.uca.expert.vp.common.interfaces.ContextAware;
import com.hp.uca.expert.vp.common.interfaces.TagsHandler;
import com.hp.uca.expert.vp.common.interfaces.TagsHolder;
import com.hp.uca.expert.vp.common.util.TagChecker;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This is the common superclass for topologies.
 * <p>
 * This class groups the tagged value accessors.
 *
 */
public abstract class CommonTopology extends ScenarioActionsContainer implements CommonTopologyInterface, ContextAware, TagsHolder, TagsHandler {

    public CommonTopology(Logger log) {
        super(log);
    }

    // ---- Implements CommonTopologyInterface ----

    @Override
    public BasicQuery computeDbRecords(String dbUniqueIdReference, Event event) throws Exception {
        // Resolves the Cypher query for this context and runs it. Returns null, without querying,
        // when the event has no filter params for this context, when no "CypherQuery" param is
        // set, or when the scenario mappers have no query for that tag. Throws if the query runs
        // but reports failure.
        if (getLog().isTraceEnabled())
            LogHelper.enter(getLog(), "computeDbRecords()", String.format("[%s][%s]", dbUniqueIdReference, event.getIdentifier()));

        // Get the query tag passed by the context filter
        Map<String, String> passingParams = event.getPassingFiltersParams().get(getContextName());
        // Filter params are keyed by context name. An event that carries params only for other
        // contexts ends here.
        if (passingParams == null) {
            if (log.isDebugEnabled())
                log.debug("No PassingFiltersParams for " + getContextName() + " for event " + event);
            return null;
        }

        // The filter param holds only a tag name. The Cypher text itself is looked up from the
        // scenario mappers below.
        String queryTag = passingParams.get("CypherQuery");
        if (queryTag == null) {
            if (log.isDebugEnabled())
                log.debug("No param CypherQuery defined for filter " + getContextName());
            return null;
        }

        String queryStr = this.getScenario().getMappers().getCypherQuery(queryTag);
        // Logged at warn level, unlike the two debug-level exits above: here a tag was configured
        // but no query is mapped to it.
        if (queryStr == null) {
            if (log.isWarnEnabled()) {
                log.warn("No CypherQuery defined for CypherQuery tagged " + queryTag);
            }
            return null;
        }

        // Get basic Topology Query
        Class<?> queryClass = Class.forName("com.hp.uca.expert.topology.query.GenericQuery");
        // Reflection needs a public no-arg constructor on that class. Class-loading and
        // instantiation errors propagate through the method's throws clause.
        BasicQuery nodeQuery = (BasicQuery) queryClass.newInstance();

        // Init, execute and analyze the result
        nodeQuery.init(queryStr, dbUniqueIdReference);
        // init must be called before execution. Failure is reported through hasFailed() rather
        // than an exception, so it is checked explicitly and turned into one.
        nodeQuery.executeQueryAndExtractRecords();
        if (nodeQuery.hasFailed()) {
            throw new Exception("NodeQuery(" + queryStr + "," + dbUniqueIdReference + ") has failed.");
        }

        if (getLog().isTraceEnabled())
            LogHelper.exit(getLog(), "computeDbRecords()", nodeQuery.toString());

        return nodeQuery;
    }

    // ---- Implements CommonActions tagged <Filterable> related ----

    @Override
    public String getTagValueFromEvent(Filterable event, String tagName) {
        // A null event, a missing map for this context, a missing value and an empty value all
        // give null. Callers can therefore treat "" as unset and fall back to the context value.
        if (event == null) {
            return null;
        }
        Map<String, String> paramTags = event.getPassingFiltersParams().get(getContextName());
        String value = (paramTags != null) ? paramTags.get(tagName) : null;
        return (value != null && !value.isEmpty()) ? value : null;
    }

    @Override
    public boolean isSimpleTagSetOnEvent(Filterable event, String tagName) {
        if (event == null) {
            return false;
        }
        // Simple tags carry no value; only their presence under this context counts.
        Set<String> simpleTags = event.getPassingFiltersTags().get(getContextName());
        return (simpleTags != null) ? simpleTags.contains(tagName) : false;
    }

    // ---- Protected helpers ----

    protected String _getStringTagValue(String tagName) {
        return getStringTagOrParamTagValue(tagName, CommonActionsFactoriesSelector.class);
    }

    /**
     * Keeps the TT creation accessors free of null. A tag that is not set yields "".
     */
    protected String _getStringTagValueOrEmptyString(String tagName) {
        String ret = _getStringTagValue(tagName);
        return (ret != null) ? ret : "";
    }

    // ---- Implements TagsHolder ----

    /**
     * It specifies the mapper to apply to compute the TT Customer Id or directly a fixed string to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.CustomerId", advanced = false, description = "It specifies the mapper to apply to compute the TT Customer Id or directly a fixed string to use")
    @Override
    public String getTTCreationCustomerId() {
        return _getStringTagValueOrEmptyString(getCreationTTCustomerIdTag());
    }

    /**
     * Pattern shared by every event overload below: a non-empty value from the event's filter
     * params wins, otherwise the context value is used. An empty event value cannot blank a
     * configured one.
     */
    @Override
    public String getTTCreationCustomerId(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTCustomerIdTag());
        return (value != null) ? value : this.getTTCreationCustomerId();
    }

    /**
     * It specifies the mapper to apply to compute the TT Description or directly a fixed string to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.Description", advanced = false, description = "It specifies the mapper to apply to compute the TT Description or directly a fixed string to use")
    @Override
    public String getTTCreationDescription() {
        return _getStringTagValueOrEmptyString(getCreationTTDescriptionTag());
    }

    @Override
    public String getTTCreationDescription(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTDescriptionTag());
        return (value != null) ? value : this.getTTCreationDescription();
    }

    /**
     * It specifies the mapper to apply to compute the TT Faulty Entity or directly a fixed string to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.FaultyEntity", advanced = false, description = "It specifies the mapper to apply to compute the TT Faulty Entity or directly a fixed string to use")
    @Override
    public String getTTCreationFaultyEntity() {
        return _getStringTagValueOrEmptyString(getCreationTTFaultyEntityTag());
    }

    @Override
    public String getTTCreationFaultyEntity(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTFaultyEntityTag());
        return (value != null) ? value : this.getTTCreationFaultyEntity();
    }

    /**
     * It specifies the mappers to apply to compute the TT Group Infos or directly a fixed string to use.
     * <p>
     * Should be a list of mappers to execute separated by '.'
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.GroupInfos", advanced = false, description = "It specifies the mappers to apply to compute the TT Group Infos or directly a fixed string to use.<p>Should be a list of mappers to execute separated by '.'")
    @Override
    public String getTTCreationGroupInfos() {
        return _getStringTagValueOrEmptyString(getCreationTTGroupInfosTag());
    }

    @Override
    public String getTTCreationGroupInfos(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTGroupInfosTag());
        return (value != null) ? value : this.getTTCreationGroupInfos();
    }

    /**
     * It specifies the mappers to apply to compute the TT Impacted Entities or directly a fixed string to use.
     * <p>
     * Should be a list of mappers to execute separated by '.'
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.ImpactedEntities", advanced = false, description = "It specifies the mappers to apply to compute the TT Impacted Entities or directly a fixed string to use.<p>Should be a list of mappers to execute separated by '.'")
    @Override
    public String getTTCreationImpactedEntities() {
        return _getStringTagValueOrEmptyString(getCreationTTImpactedEntitiesTag());
    }

    @Override
    public String getTTCreationImpactedEntities(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTImpactedEntitiesTag());
        return (value != null) ? value : this.getTTCreationImpactedEntities();
    }

    /**
     * It specifies the mapper to apply to compute the TT Location or directly a fixed string to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.Location", advanced = false, description = "It specifies the mapper to apply to compute the TT Location or directly a fixed string to use")
    @Override
    public String getTTCreationLocation() {
        return _getStringTagValueOrEmptyString(getCreationTTLocationTag());
    }

    @Override
    public String getTTCreationLocation(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTLocationTag());
        return (value != null) ? value : this.getTTCreationLocation();
    }

    /**
     * It specifies the mapper to apply to compute the TT Priority or directly a fixed priority to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.Priority", advanced = false
            , strictEnumeration = false, listValues = {  "Minor", "Major", "Critical" }, description = "It specifies the mapper to apply to compute the TT Priority or directly a fixed priority to use")
    @Override
    public String getTTCreationPriority() {
        // Priority alone defaults to "Major" instead of "". strictEnumeration=false lets values
        // outside the listed ones, such as a mapper name, through.
        String ret = _getStringTagValue(getCreationTTPriorityTag());
        return (ret != null) ? ret : "Major";
    }

    @Override
    public String getTTCreationPriority(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTPriorityTag());
        return (value != null) ? value : this.getTTCreationPriority();
    }

    /**
     * It specifies the mapper to apply to compute the TT Summary or directly a fixed string to use
     */
    @ParamTag(category = "Trigger#TT.Creation", name = "TT.Creation.Summary", advanced = false, description = "It specifies the mapper to apply to compute the TT Summary or directly a fixed string to use")
    @Override
    public String getTTCreationSummary() {
        return _getStringTagValueOrEmptyString(getCreationTTSummaryTag());
    }

    @Override
    public String getTTCreationSummary(Filterable event) {
        String value = this.getTagValueFromEvent(event, getCreationTTSummaryTag());
        return (value != null) ? value : this.getTTCreationSummary();
    }

    /**
     * It specifies the trouble ticket actions factory to use
     */
    @ParamTag(category = "TT.System", name = "TT.System.Name", advanced = false, description = "It specifies the trouble ticket actions factory to use")
    @Override
    public String getTTSystemName() {
        return _getStringTagValueOrEmptyString(getTTSystemNameTag());
    }

    @Override
    public String getTTSystemName(Filterable event) {
        String value = this.getTagValueFromEvent(event, getTTSystemNameTag());
        return (value != null) ? value : this.getTTSystemName();
    }

    @Override
    public boolean getBooleanTagValue(Filterable event, String tagName) {
        String value = this.getTagValueFromEvent(event, tagName);
        // Any event value other than "true" (case-insensitive) gives false without consulting the
        // context tag. For example, "yes" gives false even if the context tag is true.
        return (value != null) ? Boolean.parseBoolean(value) : this.getBooleanTagValueOrFalse(tagName);
    }

    @Override
    public Long getDelayTagValue(Filterable event, String tagName) {
        String value = this.getTagValueFromEvent(event, tagName);
        if (value != null) {
            // The event value goes to TagChecker unchecked, and its result is returned as is.
            // Unlike the integer case, the context tag is never consulted once an event value
            // exists.
            return TagChecker.extractDelayFromTagInMs(value);
        }
        return this.getDelayTagValue(tagName); // may return null (no tag)
    }

    @Override
    public Integer getIntegerTagValue(Filterable event, String tagName) {
        String value = this.getTagValueFromEvent(event, tagName);
        if (value != null) {
            // An unparsable event value is logged at info level and the context tag is used
            // instead. "12a" falls back, as does "3000000000", which overflows int.
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                this.getLog().info("Tag " + tagName + " ignored. Invalid value: " + value);
            }
        }
        return this.getIntegerTagValue(tagName); // may return null (no tag)
    }

    @Override
    public String getStringTagValue(Filterable event, String tagName) {
        String value = this.getTagValueFromEvent(event, tagName);
        return (value != null) ? value : this.getStringTagValue(tagName); // may return null (no tag)
    }

}
