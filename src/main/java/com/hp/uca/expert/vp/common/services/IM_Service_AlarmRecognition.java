/*
 * Defines the tagged text layouts written into alarm fields and recognizes alarms whose field text
 * follows them. Format constants are meant for String.format, regex constants turn the same tags
 * into whole-text patterns, extract methods pull single tag contents back out through
 * IM_Service_Util, and the recognition methods read one alarm field and test it against a pattern.
 * No state is kept; all members are static.
 */
package com.hp.uca.expert.vp.common.services;

import com.hp.uca.expert.alarm.Alarm;

import java.util.regex.Pattern;

/**
 * Alarm's recognition methods.
 */
public class IM_Service_AlarmRecognition {

    // TroubleTicket Recognition String format TAGS
    public static final String TAG_ACTION_B = "<action>";

    /**
     * Each tag has a begin and end constant; the extract methods pair them as delimiters.
     */
    public static final String TAG_ACTION_E = "</action>";

    public static final String TAG_TRIGGER_B = "<trigger>";

    public static final String TAG_TRIGGER_E = "</trigger>";

    public static final String TAG_GROUP_B = "<group>";

    public static final String TAG_GROUP_E = "</group>";

    public static final String TAG_CONVERTED_FROM_B = "<convertedFrom>";

    public static final String TAG_CONVERTED_FROM_E = "</convertedFrom>";

    //PB TroubleTicket Recognition String format
    public static final String PB_USER_TEXT_FORMAT = TAG_ACTION_B + "UCA EBC Action Id [%s]" + TAG_ACTION_E + TAG_TRIGGER_B + "%s" + TAG_TRIGGER_E + TAG_GROUP_B + "%s" + TAG_GROUP_E;

    /**
     * Adds a fourth argument inside convertedFrom tags, which extractInternalAlarmIdentifier reads
     * back; this text still matches PB_USER_TEXT because the trailing .* absorbs the extra tag.
     */
    public static final String PB_USER_TEXT_FORMAT_CONVERTED = TAG_ACTION_B + "UCA EBC Action Id [%s]" + TAG_ACTION_E + TAG_TRIGGER_B + "%s" + TAG_TRIGGER_E + TAG_GROUP_B + "%s" + TAG_GROUP_E + TAG_CONVERTED_FROM_B + "%s" + TAG_CONVERTED_FROM_E;

    /**
     * (?s) lets . cross line breaks, and the outer .* let text surround the tags because matches()
     * must cover the whole string. The trigger end tag must be directly followed by the group
     * begin tag: "<trigger>a</trigger><group>b</group>" matches, but a space between them does
     * not. The action tag is not required.
     */
    public static final String PB_USER_TEXT_REGEXP = "(?s).*" + TAG_TRIGGER_B + ".*" + TAG_TRIGGER_E + TAG_GROUP_B + ".*" + TAG_GROUP_E + ".*";
    public static final Pattern PB_USER_TEXT = Pattern.compile(PB_USER_TEXT_REGEXP);

    //TP TroubleTicket Recognition String format
    public static final String TAG_PROPAGATIONGROUP_B = "<propagationGroup>";

    public static final String TAG_PROPAGATIONGROUP_E = "</propagationGroup>";

    /**
     * Not read anywhere in this class; it names a field that callers can pass as the recognition
     * key field.
     */
    public static final String DEFAULT_ATTRIBUTE_USED_FOR_KEY_CUSTOM_AO = "userText";
    public static final String TP_USER_TEXT_FORMAT = TAG_ACTION_B + "UCA EBC Action Id [%s]" + TAG_ACTION_E + TAG_TRIGGER_B + "%s" + TAG_TRIGGER_E + TAG_PROPAGATIONGROUP_B + "%s" + TAG_PROPAGATIONGROUP_E;

    /**
     * Same shape as PB_USER_TEXT_REGEXP with propagationGroup in place of group, so text built
     * from PB_USER_TEXT_FORMAT does not match it.
     */
    public static final String TP_USER_TEXT_REGEXP = "(?s).*" + TAG_TRIGGER_B + ".*" + TAG_TRIGGER_E + TAG_PROPAGATIONGROUP_B + ".*" + TAG_PROPAGATIONGROUP_E + ".*";
    public static final Pattern TP_USER_TEXT = Pattern.compile(TP_USER_TEXT_REGEXP);

    /**
     * Key field name that is read from the alarm's additional information instead of from a custom
     * field.
     */
    private static final String ADDITIONAL_INFORMATION = "additionalInformation";

    /////////////////////////////
    //
    // Constructor
    //
    /////////////////////////////

    protected IM_Service_AlarmRecognition() {
        // Nothing to do
    }

    /////////////////////////////
    //
    // Utility extraction methods
    //
    /////////////////////////////

    public static String extractTrigger(String text) {
        return IM_Service_Util.extractSubString(text, TAG_TRIGGER_B, TAG_TRIGGER_E);
    }

    public static String extractGroup(String text) {
        return IM_Service_Util.extractSubString(text, TAG_GROUP_B, TAG_GROUP_E);
    }

    public static String extractPropagationGroup(String text) {
        return IM_Service_Util.extractSubString(text, TAG_PROPAGATIONGROUP_B, TAG_PROPAGATIONGROUP_E);
    }

    public static String extractAction(String text) {
        return IM_Service_Util.extractSubString(text, TAG_ACTION_B, TAG_ACTION_E);
    }

    /**
     * Reads the value written by the fourth argument of PB_USER_TEXT_FORMAT_CONVERTED.
     */
    public static String extractInternalAlarmIdentifier(String text) {
        return IM_Service_Util.extractSubString(text, TAG_CONVERTED_FROM_B, TAG_CONVERTED_FROM_E);
    }

    /////////////////////////////
    //
    // Alarm's recognition methods
    //
    /////////////////////////////

    public static String extractValueFromRecognitionKey(Alarm alarm, String keyField) {
        // keyField must not be null, since equals is called on it.
        return keyField.equals(ADDITIONAL_INFORMATION) ? alarm.getAdditionalInformation() : alarm.getCustomFieldValue(keyField);
    }

    /**
     * This method returns true if the named keyField content from the input alarm
     * matches PB_USER_TEXT pattern.
     */
    public static boolean isCreatedByProblemDetection(Alarm alarm, String recognitionKeyFieldName) {
        String recognitionKey = extractValueFromRecognitionKey(alarm, recognitionKeyFieldName);
        // A missing field value gives false rather than a match attempt on null.
        return (recognitionKey != null && PB_USER_TEXT.matcher(recognitionKey).matches());
    }

    /**
     * This method returns true if the named keyField content from the input alarm
     * matches TP_USER_TEXT pattern.
     */
    public static boolean isCreatedByTopologyStatePropagator(Alarm alarm, String recognitionKeyFieldName) {
        String recognitionKey = extractValueFromRecognitionKey(alarm, recognitionKeyFieldName);
        return (recognitionKey != null && TP_USER_TEXT.matcher(recognitionKey).matches());
    }

}
