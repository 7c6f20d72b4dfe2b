// Stand-in for UMB's source identifier utility: reads the colon-separated source identifier of an event.
package com.hp.umb.adapter.utilities;

/**
 * A source identifier reads {@code <mediation>:<actionGroupName>:<flowName>}; the legacy format of an
 * event's source is its first part alone (the mediation identifier that older events carried).
 * Missing parts answer null.
 */
public final class SourceIdentifier {

    public static final String SEPARATOR = ":";

    private SourceIdentifier() {
    }

    private static String part(String sourceIdentifier, int index) {
        if (sourceIdentifier == null) {
            return null;
        }
        String[] parts = sourceIdentifier.split(SEPARATOR, -1);
        return (index < parts.length && !parts[index].isEmpty()) ? parts[index] : null;
    }

    public static String getLegacyFormat(String sourceIdentifier) {
        return part(sourceIdentifier, 0);
    }

    public static String getActionGroupName(String sourceIdentifier) {
        return part(sourceIdentifier, 1);
    }

    public static String getFlowName(String sourceIdentifier) {
        return part(sourceIdentifier, 2);
    }
}
