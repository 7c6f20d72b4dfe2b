// Stand-in for the engine's AlarmHelper (UCA Expert engine): formatting and by-name access to alarm attributes.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.List;
import java.util.Map;

/**
 * Alarm helpers. Attribute names: the standard fields identifier, sourceIdentifier, targetValuePack,
 * notificationIdentifier, originatingManagedEntity, perceivedSeverity, alarmType, probableCause, additionalText,
 * additionalInformation, problemInformation, problemState, operatorState, networkState, children, parents;
 * any other name is a custom field. Enum values are written as their constant name.
 */
public final class AlarmHelper {

    private AlarmHelper() {
    }

    /** Appends one "name: value" line (starting a new line if needed). */
    public static void addFormatedItem(StringBuffer buffer, String name, String value) {
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '\n') {
            buffer.append(System.lineSeparator());
        }
        buffer.append("  ").append(name).append(": ").append(value).append(System.lineSeparator());
    }

    /** Current value of an attribute of the alarm, as text (null when unset). */
    public static String getAttributeValue(Alarm alarm, String name) {
        Map<String, Object> fields = alarm.standardFields();
        if (fields.containsKey(name)) {
            Object value = fields.get(name);
            return value == null ? null : value.toString();
        }
        return alarm.getCustomFieldValue(name);
    }

    /** Sets an attribute of the alarm from text; an empty value unsets an enum field. */
    public static void setAttributeValue(Alarm alarm, String name, String value) {
        switch (name) {
            case "identifier" -> alarm.setIdentifier(value);
            case "sourceIdentifier" -> alarm.setSourceIdentifier(value);
            case "targetValuePack" -> alarm.setTargetValuePack(value);
            case "notificationIdentifier" -> alarm.setNotificationIdentifier(value);
            case "originatingManagedEntity" -> alarm.setOriginatingManagedEntity(value);
            case "perceivedSeverity" -> alarm.setPerceivedSeverity(toEnum(PerceivedSeverity.class, value));
            case "alarmType" -> alarm.setAlarmType(toEnum(AlarmType.class, value));
            case "probableCause" -> alarm.setProbableCause(value);
            case "additionalText" -> alarm.setAdditionalText(value);
            case "additionalInformation" -> alarm.setAdditionalInformation(value);
            case "problemInformation" -> alarm.setProblemInformation(value);
            case "problemState" -> alarm.setProblemState(toEnum(ProblemState.class, value));
            case "operatorState" -> alarm.setOperatorState(toEnum(OperatorState.class, value));
            case "networkState" -> alarm.setNetworkState(toEnum(NetworkState.class, value));
            case "children" -> alarm.setChildren(value);
            case "parents" -> alarm.setParents(value);
            default -> alarm.setCustomFieldValue(name, value);
        }
    }

    private static <E extends Enum<E>> E toEnum(Class<E> type, String value) {
        return value == null || value.isEmpty() ? null : Enum.valueOf(type, value);
    }

    static String toXml(String element, Map<String, Object> fields, Map<String, String> customFields,
            List<AttributeChange> changes) {
        StringBuilder b = new StringBuilder("<").append(element).append(">\n");
        fields.forEach((k, v) -> {
            if (v != null) {
                b.append("  <").append(k).append('>').append(escape(v.toString())).append("</").append(k).append(">\n");
            }
        });
        if (customFields != null) {
            customFields.forEach((k, v) -> b.append("  <customField name=\"").append(escape(k)).append("\">")
                    .append(escape(v)).append("</customField>\n"));
        }
        if (changes != null) {
            for (AttributeChange c : changes) {
                b.append("  <attributeChange name=\"").append(escape(c.getName())).append("\"><oldValue>")
                        .append(escape(c.getOldValue())).append("</oldValue><newValue>")
                        .append(escape(c.getNewValue())).append("</newValue></attributeChange>\n");
            }
        }
        return b.append("</").append(element).append(">").toString();
    }

    static String toFormatted(String title, Map<String, Object> fields, Map<String, String> customFields,
            List<AttributeChange> changes) {
        StringBuffer b = new StringBuffer(title).append(System.lineSeparator());
        fields.forEach((k, v) -> {
            if (v != null) {
                addFormatedItem(b, k, v.toString());
            }
        });
        if (customFields != null) {
            customFields.forEach((k, v) -> addFormatedItem(b, "customField " + k, v));
        }
        if (changes != null) {
            for (AttributeChange c : changes) {
                addFormatedItem(b, "change " + c.getName(), c.getOldValue() + " -> " + c.getNewValue());
            }
        }
        return b.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
