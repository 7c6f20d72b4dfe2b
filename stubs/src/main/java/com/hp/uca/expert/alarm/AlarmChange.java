// Stand-in for the engine's common part of alarm changes (UCA Expert engine): the alarm addressed and the attribute changes.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.AttributeChanges;

import java.util.LinkedHashMap;
import java.util.Map;

/** A change to the alarm named by {@link #getIdentifier()}. */
public abstract class AlarmChange implements AlarmBaseInterface {

    private String identifier;
    private String sourceIdentifier;
    private String targetValuePack;
    private final AttributeChanges attributeChanges = new AttributeChanges();

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSourceIdentifier() {
        return sourceIdentifier;
    }

    public void setSourceIdentifier(String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    @Override
    public String getTargetValuePack() {
        return targetValuePack;
    }

    @Override
    public void setTargetValuePack(String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }

    /** The attribute changes (live list inside). */
    public AttributeChanges getAttributeChanges() {
        return attributeChanges;
    }

    /** Fields to render, by name. */
    protected Map<String, Object> renderedFields() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("identifier", identifier);
        m.put("sourceIdentifier", sourceIdentifier);
        m.put("targetValuePack", targetValuePack);
        return m;
    }

    @Override
    public String toXMLString() {
        return AlarmHelper.toXml(getClass().getSimpleName(), renderedFields(), null,
                attributeChanges.getAttributeChange());
    }

    @Override
    public String toFormattedString() {
        return AlarmHelper.toFormatted(getClass().getSimpleName(), renderedFields(), null,
                attributeChanges.getAttributeChange());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + identifier + ", " + attributeChanges.getAttributeChange() + "]";
    }
}
