package com.hp.uca.expert.vp.common.actions;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.PropagationQualifier;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.im.config.BooleanItem;
import com.hp.uca.expert.vp.im.config.StringItem;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class computes the grouping keys of an alarm from the alarmIds of the groups it belongs to.
 */
public abstract class GroupingKeys extends NavigationKeys {

	private static final Logger LOG = LoggerFactory.getLogger(GroupingKeys.class);
	
	
	/** Separator in built keys */
	protected static final String GROUPING_KEYS_SEPARATOR_TAG = "<AO>";

	/** Beginning of a built keys sequence */
	protected static final String GROUPING_KEYS_BEGIN_TAG = "<SEM>PB<OC>";

	/** Tag identifying an alarm as problem alarm in built keys */
	protected static final String GROUPING_KEYS_PROBLEM_ALARM_TAG = "<M>";
	
	/** Keyword for "use only grouping keys" parameter */
	public static final String USE_ONLY_GROUPING_KEYS_KEYWORD = "useOnlyGroupingKeys";
	
	/** Keyword for "groupingKey" parameter */
	public static final String GROUPING_KEY_KEYWORD = "groupingKey";
	
	/** Default value for groupingKey field */
	public static final String DEFAULT_GROUPING_KEY = "groupingKey";

	/** Flag : if true, the action plugin will use only built keys */
	private boolean useOnlyGroupingKeys = false;
	
	/** Attribute holding the grouping key   */
	private String groupingKey = DEFAULT_GROUPING_KEY;
		
	

	//------------------------------------------------------------------
	// CONFIGURATOR IMPLEMENTATION
	//------------------------------------------------------------------

	@Override
	public void computeBooleans() {
		// Parent booleans are read first. If the flag appears several times, the last item wins.
		// Every item needs a non-null key, or equals throws.
		super.computeBooleans();
		if (getBooleans() != null && getBooleans().getBoolean() != null) {
			List<BooleanItem> booleans = getBooleans().getBoolean();
			for (BooleanItem s : booleans) {
				if (s.getKey().equals(USE_ONLY_GROUPING_KEYS_KEYWORD)) {
					useOnlyGroupingKeys = s.isValue();
					// Trace
					if(LOG.isDebugEnabled()) {
						LOG.debug("Setting useOnlyGroupingKeys="+useOnlyGroupingKeys);				
					}
				}
			}
		}
	}

	@Override
	public void computeStrings() {
		// Parent strings, including navigationKey, are read first. The last groupingKey item wins.
		// A null value is stored as given and replaces the default.
		super.computeStrings();
		if (getStrings() != null && getStrings().getString() != null) {
			List<StringItem> strings = getStrings().getString();
			for (StringItem s : strings) {
				if (s.getKey().equals(GROUPING_KEY_KEYWORD)) {
					setGroupingKey(s.getValue());
					// Trace
					if(LOG.isDebugEnabled()) {
						LOG.debug("Setting groupingKey="+this.groupingKey);				
					}
				}
			}
		}
	}


	/**
	 * Compute and provide an incoming alarmId for the specific native system of this plugin.
	 *       
	 * @param alarm the alarm we need to compute the alarmId from.
	 * @param sc the incoming scenario (containing Alarm)
	 * @return the alarmID for this Alarm, depending of the incoming alarm given as first parameter
	 */
	public abstract String computeAlarmIdForGroupingKeys(final Alarm alarm, Scenario sc);
	
	
	/**
	 * Really append an alarmID to the current builtKeys.
	 * @param builtKeys the current builtKeys (incoming information start from there)
	 * @param alarmID single alarm ID to add to the current builtKeys.
	 * @param master if <i>true</i>, we specify that the current incoming alarmID represent a master alarm  
	 */
	protected static void appendAlarmId(final StringBuilder builtKeys, 
			                            String      alarmID, boolean master) {
		// Null IDs are ignored. Keys are separated by single spaces, and a master ID has the
		// problem tag in front, e.g. "<M>X P". The duplicate test removes the tags and pads both
		// sides with spaces, so only whole keys match. With "<M>X P", appending "X" checks " X P "
		// for " X " and is skipped, while "XP" is added. If an ID is already present, a later
		// master occurrence is dropped, so the tag is never added afterwards.
		if (alarmID != null) {
			// We have an alarmID to add
			if (builtKeys.length() != 0) {
				// We add a keys to a previous one
				if ((" " + builtKeys.toString().replace(GROUPING_KEYS_PROBLEM_ALARM_TAG, "") + " ").contains(" " + alarmID + " ")) {
					// Avoid duplicated values
					return;
				}
				// If there is already a key from which we are appending this one
				builtKeys.append(" "); // Put a separator
			}
			
			// The tag goes after the separator so each key stays one space-delimited token.
			if (master) {
				//special processing for master alarms.
				builtKeys.append(GROUPING_KEYS_PROBLEM_ALARM_TAG);
			}
			
			builtKeys.append(alarmID);
		}
	}
	
		
	
	/**
	 * Compute the list of grouping keys depending of the given problem and alarm
	 * @param scenario the current scenario
	 * @param alarm the alarm we need to compute the alarmId from.
	 * @param problemOrPropagation the qualifier telling whether problem or propagation groups are browsed
	 * @return a String containing the List of GroupingKeys separated by a space, eventually empty!!
	 */
	public String computeGroupingKeys(Scenario scenario, Alarm alarm, QualifierInterface<?> problemOrPropagation) {
		
		// Trace
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "computeGroupingKeys()", alarm.getIdentifier());
		}

		// Here, we compute grouping keys alarms, imagine the following scenario:
		// The first alarm received X enters in problem A (X is browsed as problem alarm).
		// Then, Y enters in this same A !!!
		// later, X and Y enters in B ---> X is in B as a sub alarm, and B is a new problem because Y was already in A
		// We have to keep X->A and then X + Y -> B
		// and here you have it:
		StringBuilder groupingKeys = new StringBuilder();
		
		// Browse all groups if in Problem mode to collect the list of master group 
		if (problemOrPropagation instanceof Qualifier) {
			// Keys follow the iteration order of the returned set, so this method does not fix
			// their order. Every group must yield a non-null set-as qualifier, because a switch on
			// null throws NullPointerException.
			Set<Group> groupSet = scenario.getGroups().getGroupsOfAnAlarm(alarm);
			for (Group curGroup : groupSet) {
				Qualifier setAs = scenario.getGroups().getSetAs(curGroup, alarm);
				String keys ="";
				// Determine the alarmID to add to the groups list 
				switch (setAs) {
				case ProblemAlarm :
					// simply add the problemId of this alarm
					
					keys = computeAlarmIdForGroupingKeys(alarm, scenario);
					appendAlarmId(groupingKeys, keys, true);
					break;
				// The alarm itself is added as master, then its group's problem alarm is added
				// untagged. For example, X as sub-problem of a group led by P gives "<M>X P".
				case SubProblemAlarm:
					// We will add the problemId of this alarm
					keys = computeAlarmIdForGroupingKeys(alarm, scenario);
					appendAlarmId(groupingKeys, keys, true);
					
					// and the problemID of this problem
					if (curGroup.getProblemAlarm() != null) {
						keys = computeAlarmIdForGroupingKeys(curGroup.getProblemAlarm(), scenario);
						appendAlarmId(groupingKeys, keys, false);
					}
					break;
				// These roles add only the group's problem alarm, never the alarm itself, and
				// nothing when the group has no problem alarm.
				case Trigger :
				case SubAlarm:
				case InheritedAlarm:
					// We will add the problemID of this alarm
					if (curGroup.getProblemAlarm() != null) {
						keys = computeAlarmIdForGroupingKeys(curGroup.getProblemAlarm(), scenario);
						appendAlarmId(groupingKeys, keys, false);
					}
					break;
				default: 
					// Other cases, do nothing
				}
			}
		} else if (problemOrPropagation instanceof PropagationQualifier) {
			// Same rules as for problem groups, with the service alarm taking the place of the
			// problem alarm.
			PropagationQualifier setAs = null;
			// Analyze event and search for services done
			Set<PropagationGroup> groupSet = scenario.getPropagationGroups().getGroupsOfAnEvent(alarm);
			for (PropagationGroup curPGroup : groupSet) {
				setAs = scenario.getPropagationGroups().getSetAs(curPGroup, alarm);
				String keys ="";
				
				// Determine the alarmID to add to the groups list 
				switch (setAs) {
				case ServiceAlarm :
					// simply add the problemId of this alarm
					keys = computeAlarmIdForGroupingKeys(alarm, scenario);
					appendAlarmId(groupingKeys, keys, true);
					
					break;
				case SubServiceAlarm:
					// We will add the problemId of this alarm
					keys = computeAlarmIdForGroupingKeys(alarm, scenario);
					appendAlarmId(groupingKeys, keys, true);
					
					// and the problemID of this service
					if (curPGroup.getServiceAlarm() != null) {
						keys = computeAlarmIdForGroupingKeys(curPGroup.getServiceAlarm(), scenario);
						appendAlarmId(groupingKeys, keys, false);
					}
					break;
				case SubAlarm:
					// We will add the problemID of this alarm
					if (curPGroup.getServiceAlarm() != null) {
						keys = computeAlarmIdForGroupingKeys(curPGroup.getServiceAlarm(), scenario);
						appendAlarmId(groupingKeys, keys, false);
					}
					break;
				default: 
					// Other cases, do nothing
				}
			}
		}
		
		
		// Trace and return
		String result = groupingKeys.toString();
		// Empty when the alarm is in no group, when no role adds a key, or when the qualifier is
		// null or of another type.
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "computeGroupingKeys()", result);
		}
		
		return result; 
	}
	

	//------------------------------------------------------------------
	// 
	//------------------------------------------------------------------
	
	
	public boolean isUseOnlyGroupingKeys() {
		return this.useOnlyGroupingKeys;
	}

	/** 
	 * @return the groupingKey
	 */
    public String getGroupingKey()
    {
        return groupingKey;
    }

	/** 
	 * @param groupingKey the groupingKey to set
	 */
    public void setGroupingKey(String groupingKey)
    {
        this.groupingKey = groupingKey;
    }

	
	
	
}// end of class GroupingKeys
