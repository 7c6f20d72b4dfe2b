package com.hp.uca.expert.vp.common.interfaces;

/**
 * This interface lists the accessors of the tagged values of the context itself.
 */
public interface TagsHandler {

    /**
     * Returns the boolean value of this tag of the context, or false if it is not set.
     */
    boolean getBooleanTagValueOrFalse(String tagName);

    /**
     * Returns the delay of this tag of the context in milliseconds, or <b>null</b> if it cannot be defined.
     */
    Long getDelayTagValue(String tagName);

    /**
     * Returns the integer value of this tag of the context, or <b>null</b> if it cannot be defined.
     */
    Integer getIntegerTagValue(String tagName);

    /**
     * Returns the string value of this tag of the context, or <b>null</b> if it is not set.
     */
    String getStringTagValue(String tagName);
}
