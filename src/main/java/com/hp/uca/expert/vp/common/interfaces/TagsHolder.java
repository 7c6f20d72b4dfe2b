package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.event.Filterable;

/**
 * This interface lists the accessors of common tagged values for the concrete
 * implementations.
 *
 */
public interface TagsHolder {

    /**
     * Returns the value attached to the tag in the parameter of the <code>ContextFilter</code> event or
     * <b>null</b> if nothing is set.
     */
    String getTagValueFromEvent(Filterable event, String tagName);

    /**
     * Returns the <b>true</b> if simple tag(s) has been set on the event.
     */
    boolean isSimpleTagSetOnEvent(Filterable event, String simpleTag);

    /**
     * It specifies the mapper to apply to compute the TT Summary or directly a fixed string to use
     */
    String getTTCreationSummary();

    /**
     * Event overload. In CommonTopology a non-empty value from the event's filter params overrides
     * the configured value; otherwise the configured value is returned.
     */
    String getTTCreationSummary(Filterable event);

    /**
     * It specifies the mapper to apply to compute the TT Description or directly a fixed string to use
     */
    String getTTCreationDescription();

    String getTTCreationDescription(Filterable event);

    /**
     * It specifies the mapper to apply to compute the TT Location or directly a fixed string to use
     */
    String getTTCreationLocation();

    String getTTCreationLocation(Filterable event);

    /**
     * It specifies the mapper to apply to compute the TT Faulty Entity or directly a fixed string to use
     */
    String getTTCreationFaultyEntity();

    String getTTCreationFaultyEntity(Filterable event);

    /**
     * It specifies the mapper to apply to compute the TT Priority or directly a fixed priority to use
     */
    String getTTCreationPriority();

    /**
     * The fallback in CommonTopology is "Major" when nothing is configured, so this is never
     * empty.
     */
    String getTTCreationPriority(Filterable event);

    /**
     * It specifies the mapper to apply to compute the TT Customer Id or directly a fixed string to use
     */
    String getTTCreationCustomerId();

    String getTTCreationCustomerId(Filterable event);

    /**
     * It specifies the mappers to apply to compute the TT Impacted Entities or directly a fixed string to use.
     * Should be a list of mappers to execute separated by '.'
     */
    String getTTCreationImpactedEntities();

    String getTTCreationImpactedEntities(Filterable event);

    /**
     * It specifies the mappers to apply to compute the TT Group Infos or directly a fixed string to use.
     * Should be a list of mappers to execute separated by '.'
     */
    String getTTCreationGroupInfos();

    /**
     * The same dot-separated mapper list applies when the value comes from the event.
     */
    String getTTCreationGroupInfos(Filterable event);

    /**
     * It specifies the trouble ticket actions factory to use
     */
    String getTTSystemName();

    String getTTSystemName(Filterable event);

    /**
     * Returns the boolean value of this tag of an event or it's current
     * TaskContext. If the value cannot be defined, it returns false.
     *
     * @param filterable : this classifier
     * @param tagName    : name on the tag to query
     * @return true or false;
     */
    boolean getBooleanTagValue(Filterable filterable, String tagName);

    /**
     * Returns the time value of this tag of an event or it's current
     * TaskContext. The time is computed accordingly to the value and format, or is <b>null</b>
     * if the value cannot be defined. It returns the time value in milliseconds.
     *
     * @param tagName : name on the tag to query
     * @return time in milliseconds
     */
    Long getDelayTagValue(Filterable event, String tagName);

    /**
     * Returns the integer value of this tag of an event or it's current
     * TaskContext. If the value cannot be defined, it returns null.
     *
     * @param tagName : name on the tag to query
     * @return integer or null;
     */
    Integer getIntegerTagValue(Filterable event, String tagName);

    /**
     * Returns the string value of this tag of an event or it's current
     * TaskContext. If the value cannot be defined, it returns null.
     *
     * @param tagName : name on the tag to query
     * @return string or null;
     */
    String getStringTagValue(Filterable event, String tagName);

}
