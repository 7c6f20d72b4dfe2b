// Stand-in for the instance mapper utilities (UCA Expert engine): maps alarms to strings by named mappers.
package com.hp.uca.expert.instancemapper;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Named instance mappers, registered by the caller, each mapping an alarm to a string (or null). */
public final class MapperUtils {

    private static final Map<String, Function<Alarm, String>> MAPPERS = new ConcurrentHashMap<>();

    private MapperUtils() {
    }

    /** Registers (or replaces) a named mapper. */
    public static void addMapper(String mapperName, Function<Alarm, String> mapper) {
        MAPPERS.put(mapperName, mapper);
    }

    /** @return the mapped value, or null when the mapper is unknown or the alarm null */
    public static String doMapping(Alarm alarm, String mapperName) {
        Function<Alarm, String> mapper = mapperName == null ? null : MAPPERS.get(mapperName);
        return mapper == null || alarm == null ? null : mapper.apply(alarm);
    }

    /**
     * @return true when the alarm maps to a non-empty value equal to the group name or to the value the group's
     *         problem alarm (Group) or service alarm (PropagationGroup) maps to
     */
    public static boolean isMapping(Alarm alarm, GroupBase group, String mapperName) {
        String value = doMapping(alarm, mapperName);
        if (value == null || value.isEmpty() || group == null) {
            return false;
        }
        if (value.equals(group.getName())) {
            return true;
        }
        Alarm selected = null;
        if (group instanceof Group g) {
            selected = g.getProblemAlarm();
        } else if (group instanceof PropagationGroup pg) {
            selected = pg.getServiceAlarm();
        }
        return value.equals(doMapping(selected, mapperName));
    }
}
