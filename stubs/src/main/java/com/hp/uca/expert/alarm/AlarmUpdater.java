// Stand-in for the engine's AlarmUpdater (UCA Expert engine): builds alarm changes from an alarm's current values.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.x733alarm.AttributeChange;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.List;

/**
 * Builds alarm changes. Each attribute change gets the alarm's current value of the attribute as old value
 * (see {@link AlarmHelper#getAttributeValue(Alarm, String)} for the attribute names).
 */
public final class AlarmUpdater {

    private AlarmUpdater() {
    }

    /** Attribute value change for the alarm with this identifier, with no attribute change yet. */
    public static AlarmAttributeValueChange generateAttributeValueChange(String alarmId) {
        AlarmAttributeValueChange change = new AlarmAttributeValueChange();
        change.setIdentifier(alarmId);
        return change;
    }

    /** Attribute value change addressed to {@code alarm}, with no attribute change yet. */
    public static AlarmAttributeValueChange generateAttributeValueChangeFromAlarm(Alarm alarm) {
        AlarmAttributeValueChange change = new AlarmAttributeValueChange();
        replaceAllFields(alarm, change);
        return change;
    }

    /** Attribute value change of one attribute of {@code alarm} to {@code newValue}. */
    public static AlarmAttributeValueChange generateAttributeValueChangeFromAlarm(Alarm alarm, String name,
            String newValue) {
        AlarmAttributeValueChange change = generateAttributeValueChangeFromAlarm(alarm);
        addAttributeChange(change, name, newValue, alarm);
        return change;
    }

    /** Attribute value change addressed to {@code alarm}, carrying the given attribute change. */
    public static AlarmAttributeValueChange generateAlarmAttributeValueChangeFromAlarm(Alarm alarm,
            AttributeChange attributeChange) {
        AlarmAttributeValueChange change = generateAttributeValueChangeFromAlarm(alarm);
        change.getAttributeChanges().getAttributeChange().add(attributeChange);
        return change;
    }

    /** Adds the change of attribute {@code name} from its current value in {@code alarm} to {@code newValue}. */
    public static void addAttributeChange(AlarmAttributeValueChange change, String name, String newValue,
            Alarm alarm) {
        addAttributeChange(change.getAttributeChanges().getAttributeChange(), name, newValue,
                AlarmHelper.getAttributeValue(alarm, name));
    }

    /** Appends an attribute change to {@code changes}. */
    public static void addAttributeChange(List<AttributeChange> changes, String name, String newValue,
            String oldValue) {
        AttributeChange attributeChange = new AttributeChange();
        attributeChange.setName(name);
        attributeChange.setOldValue(oldValue);
        attributeChange.setNewValue(newValue);
        changes.add(attributeChange);
    }

    /** Deletion of the alarm with this identifier. */
    public static AlarmDeletion generateDeletion(String alarmId) {
        AlarmDeletion deletion = new AlarmDeletion();
        deletion.setIdentifier(alarmId);
        return deletion;
    }

    /** Deletion of {@code alarm}. */
    public static AlarmDeletion generateDeletionFromAlarm(Alarm alarm) {
        AlarmDeletion deletion = new AlarmDeletion();
        replaceAllFields(alarm, deletion);
        return deletion;
    }

    /** State change of {@code alarm} to this operator state. */
    public static AlarmStateChange generateStateChangeFromAlarm(Alarm alarm, OperatorState state) {
        return stateChange(alarm, "operatorState", state);
    }

    /** State change of {@code alarm} to this network state. */
    public static AlarmStateChange generateStateChangeFromAlarm(Alarm alarm, NetworkState state) {
        return stateChange(alarm, "networkState", state);
    }

    /** State change of {@code alarm} to this problem state. */
    public static AlarmStateChange generateStateChangeFromAlarm(Alarm alarm, ProblemState state) {
        return stateChange(alarm, "problemState", state);
    }

    private static AlarmStateChange stateChange(Alarm alarm, String name, Enum<?> state) {
        AlarmStateChange change = new AlarmStateChange();
        replaceAllFields(alarm, change);
        addAttributeChange(change.getAttributeChanges().getAttributeChange(), name, state.toString(),
                AlarmHelper.getAttributeValue(alarm, name));
        return change;
    }

    /** Addresses {@code change} to {@code alarm}: identifier, source identifier and target value pack. */
    public static void replaceAllFields(Alarm alarm, AlarmChange change) {
        change.setIdentifier(alarm.getIdentifier());
        change.setSourceIdentifier(alarm.getSourceIdentifier());
        change.setTargetValuePack(alarm.getTargetValuePack());
    }
}
