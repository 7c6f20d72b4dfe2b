// Stand-in for the engine's Alarm (UCA Expert engine): an X.733 alarm holding its fields, custom fields and variables.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.CustomField;
import com.hp.uca.expert.x733alarm.CustomFields;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An X.733 alarm. A new alarm is INDETERMINATE, NOT_CLEARED, NOT_ACKNOWLEDGED and NOT_HANDLED.
 * children / parents are space-separated identifier lists.
 */
public class Alarm extends Event implements AlarmBaseInterface {

    private String notificationIdentifier;
    private String originatingManagedEntity;
    private String originatingManagedEntityStructure;
    private PerceivedSeverity perceivedSeverity;
    private AlarmType alarmType;
    private String probableCause;
    private String additionalText;
    private String additionalInformation;
    private String problemInformation;
    private ProblemState problemState;
    private OperatorState operatorState;
    private NetworkState networkState;
    private String children;
    private String parents;
    private Map<String, String> customFields = new LinkedHashMap<>();

    public Alarm() {
        initState();
    }

    public Alarm(String identifier) {
        super(identifier);
        initState();
    }

    /** Copy of {@code source}: same values, maps copied. */
    protected Alarm(Alarm source) {
        super(source);
        notificationIdentifier = source.notificationIdentifier;
        originatingManagedEntity = source.originatingManagedEntity;
        originatingManagedEntityStructure = source.originatingManagedEntityStructure;
        perceivedSeverity = source.perceivedSeverity;
        alarmType = source.alarmType;
        probableCause = source.probableCause;
        additionalText = source.additionalText;
        additionalInformation = source.additionalInformation;
        problemInformation = source.problemInformation;
        problemState = source.problemState;
        operatorState = source.operatorState;
        networkState = source.networkState;
        children = source.children;
        parents = source.parents;
        customFields = new LinkedHashMap<>(source.customFields);
    }

    private void initState() {
        perceivedSeverity = PerceivedSeverity.INDETERMINATE;
        problemState = ProblemState.NOT_HANDLED;
        operatorState = OperatorState.NOT_ACKNOWLEDGED;
        networkState = NetworkState.NOT_CLEARED;
        problemInformation = null;
        children = null;
        parents = null;
    }

    /**
     * Makes the alarm fresh again.
     *
     * @param resetState back to a new alarm's states and severity, no problem information, children nor parents;
     *                   variables and filter results emptied
     * @param resetCustomFields custom fields emptied
     */
    public void resetAllInternalFields(boolean resetState, boolean resetCustomFields) {
        if (resetState) {
            initState();
            clearInternalMaps();
        }
        if (resetCustomFields) {
            customFields.clear();
        }
    }

    /** Standard fields by attribute name, in a fixed order (null values included). */
    Map<String, Object> standardFields() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("identifier", getIdentifier());
        m.put("sourceIdentifier", getSourceIdentifier());
        m.put("targetValuePack", getTargetValuePack());
        m.put("notificationIdentifier", notificationIdentifier);
        m.put("originatingManagedEntity", originatingManagedEntity);
        m.put("perceivedSeverity", perceivedSeverity);
        m.put("alarmType", alarmType);
        m.put("probableCause", probableCause);
        m.put("additionalText", additionalText);
        m.put("additionalInformation", additionalInformation);
        m.put("problemInformation", problemInformation);
        m.put("problemState", problemState);
        m.put("operatorState", operatorState);
        m.put("networkState", networkState);
        m.put("children", children);
        m.put("parents", parents);
        return m;
    }

    public String getCustomFieldValue(String name) {
        return customFields.get(name);
    }

    /** Sets a custom field; a null value removes it. */
    public void setCustomFieldValue(String name, String value) {
        if (value == null) {
            customFields.remove(name);
        } else {
            customFields.put(name, value);
        }
    }

    /** Snapshot of the custom fields, in insertion order. */
    public CustomFields getCustomFields() {
        CustomFields result = new CustomFields();
        customFields.forEach((k, v) -> result.getCustomField().add(new CustomField(k, v)));
        return result;
    }

    public String getNotificationIdentifier() {
        return notificationIdentifier;
    }

    public void setNotificationIdentifier(String notificationIdentifier) {
        this.notificationIdentifier = notificationIdentifier;
    }

    public String getOriginatingManagedEntity() {
        return originatingManagedEntity;
    }

    public void setOriginatingManagedEntity(String originatingManagedEntity) {
        this.originatingManagedEntity = originatingManagedEntity;
    }

    public String getOriginatingManagedEntityStructure() {
        return originatingManagedEntityStructure;
    }

    public void setOriginatingManagedEntityStructure(String originatingManagedEntityStructure) {
        this.originatingManagedEntityStructure = originatingManagedEntityStructure;
    }

    public PerceivedSeverity getPerceivedSeverity() {
        return perceivedSeverity;
    }

    public void setPerceivedSeverity(PerceivedSeverity perceivedSeverity) {
        this.perceivedSeverity = perceivedSeverity;
    }

    public AlarmType getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(AlarmType alarmType) {
        this.alarmType = alarmType;
    }

    public String getProbableCause() {
        return probableCause;
    }

    public void setProbableCause(String probableCause) {
        this.probableCause = probableCause;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public String getProblemInformation() {
        return problemInformation;
    }

    public void setProblemInformation(String problemInformation) {
        this.problemInformation = problemInformation;
    }

    public ProblemState getProblemState() {
        return problemState;
    }

    public void setProblemState(ProblemState problemState) {
        this.problemState = problemState;
    }

    public OperatorState getOperatorState() {
        return operatorState;
    }

    public void setOperatorState(OperatorState operatorState) {
        this.operatorState = operatorState;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public void setNetworkState(NetworkState networkState) {
        this.networkState = networkState;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getParents() {
        return parents;
    }

    public void setParents(String parents) {
        this.parents = parents;
    }

    /** Number of space-separated entries of {@link #getChildren()}. */
    public int getChildrenNumber() {
        return countEntries(children);
    }

    /** Number of space-separated entries of {@link #getParents()}. */
    public int getParentsNumber() {
        return countEntries(parents);
    }

    private static int countEntries(String list) {
        return list == null || list.isBlank() ? 0 : list.trim().split("\\s+").length;
    }

    @Override
    public Object clone() {
        Alarm copy = (Alarm) super.clone();
        copy.customFields = new LinkedHashMap<>(customFields);
        return copy;
    }

    @Override
    public String toXMLString() {
        return AlarmHelper.toXml(getClass().getSimpleName(), standardFields(), customFields, null);
    }

    @Override
    public String toFormattedString() {
        return AlarmHelper.toFormatted(getClass().getSimpleName(), standardFields(), customFields, null);
    }
}
