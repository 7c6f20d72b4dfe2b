package com.hp.uca.expert.vp.common.util;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.instancemapper.MapperUtils;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * This class allows checking or operating on alarm groups. 
 * 
 *
 */
public class AlarmChecker {

	/**
	 * private constructor due to utility class
	 */
	private AlarmChecker() {
		
	}
	
	/**
	 * true when the alarm is cleared
	 */
	public static final Predicate<Alarm> CLEARED = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				return a.getNetworkState() == NetworkState.CLEARED;
			}
		};

	/**
	 * true when the alarm is not cleared
	 */
	public static final Predicate<Alarm> NCLEARED = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				return a.getNetworkState() == NetworkState.NOT_CLEARED;
			}
		};

	/**
	 * true when the alarm is not acknowledged
	 */
	public static final Predicate<Alarm> NACKNOWLEDGED = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				// Any operator state other than ACKNOWLEDGED passes, TERMINATED included.
				return a.getOperatorState() != OperatorState.ACKNOWLEDGED;
			}
		};

	/**
	 * true when the alarm is either cleared or terminated
	 */
	public static final Predicate<Alarm> CLEARED_OR_TERMINATED = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				// Either condition alone is enough; network state and operator state are read
				// independently.
				return a.getNetworkState() == NetworkState.CLEARED || a.getOperatorState() == OperatorState.TERMINATED;
			}
		};

	/**
	 * true for every alarm
	 */
	public static final Predicate<Alarm> TRUE = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				// true all the time
				return true;
			}
		};

	/**
	 * true when the alarm is handled
	 */
	public static final Predicate<Alarm> HANDLED = new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				return a.getProblemState() == ProblemState.HANDLED;
			}
		};

	/**
	 * return true all the alarms of a collection satisfy the predicate
	 *
	 * @param roster alarms collection to be checked
	 * @param tester Predicate that should be used on the collection to test the alarms
	 * @return true when and only when all the alarms satisfy the predicate 
	 */
	public static boolean checkAll(Collection<Alarm> roster, Predicate<Alarm> tester) {
		// Stops at the first failing alarm; an empty collection yields true.
		for (Alarm a : roster) {
			if (!tester.test(a)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * return true if at least one alarm of a collection satisfy the predicate
	 *
	 * @param roster alarms collection to be checked
	 * @param tester Predicate that should be used on the collection to test the alarms
	 * @return true when and only when at least one alarm satisfies the predicate 
	 */
	public static boolean checkOne(Collection<Alarm> roster, Predicate<Alarm> tester) {
		// Stops at the first match; an empty collection yields false.
		for (Alarm a : roster) {
			if (tester.test(a)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Perform the given operation on the alarms of a collection satisfying the predicate
	 *
	 * @param roster alarms collection to be checked
	 * @param tester Predicate that should be used on the collection to test the alarms
	 * @param operation operation to be performed on the alarms satisfying the predicate
	 */
	public static void forAll(Collection<Alarm> roster, Predicate<Alarm> tester, Consumer<Alarm> operation) {
		// The operation runs in collection order, only on alarms that pass the tester.
		for (Alarm a : roster) {
			if (tester.test(a)) {
				operation.accept(a);
			}
		}
	}

	/**
	 * Perform the given operation on the alarms of a collection satisfying the predicate
	 *
	 * @param roster alarms collection to be checked
	 * @param tester Predicate that should be used on the collection to test the alarms
	 * @param operation operation to be performed on the alarms satisfying the predicate
	 */
	public static <T> void forAll(Collection<Alarm> roster, Predicate<Alarm> tester, AlarmConsumer<T> operation, T arg) {
		// The same arg is handed unchanged to every call, so it can gather results across alarms.
		for (Alarm a : roster) {
			if (tester.test(a)) {
				operation.accept(a, arg);
			}
		}
	}

	/**
	 * return true if at least one alarm in the related group satisfy the predicate
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param tester Predicate that should be used to test the alarms
	 * @return true when and only when at least one alarm satisfies the predicate 
	 */
	public static boolean checkOneAlarm(Group group, Predicate<Alarm> tester) {
		// The alarm list is scanned while holding the monitor of the group's alarm map, so code
		// that changes the group under that monitor cannot interleave with the scan.
		synchronized(group.getAlarmsMap()) {
			return checkOne(group.getAlarmList(), tester);
		}
	}

	/**
	 * return true if all the alarms in the related group satisfy the provided predicate
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param predicate Predicate that should be used to test the alarms
	 * @return true when and only when all the alarms satisfies the predicate 
	 */
	public static boolean checkAlarms(Group group, Predicate<Alarm> predicate) {
		// Same monitor as checkOneAlarm, held for the whole scan.
		synchronized(group.getAlarmsMap()) {
			return checkAll(group.getAlarmList(), predicate);
		}
	}

	/**
	 * Perform the given operation on all the alarms in the group satisfying the predicate.
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param predicate Predicate that should be used to test the alarms
	 * @param operation operation to be performed on the alarms
	 */
	public static void forAlarms(Group group, Predicate<Alarm> predicate, Consumer<Alarm> operation) {
		// The operation runs while this monitor is held, so any lock it takes is acquired after
		// the alarm map's monitor.
		synchronized(group.getAlarmsMap()) {
			forAll(group.getAlarmList(), predicate, operation);
		}
	}

	/**
	 * Perform the given operation on all the alarms in the group satisfying the predicate.
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param predicate Predicate that should be used to test the alarms
	 * @param operation operation to be performed on the alarms
	 */
	public static <T> void forAlarms(Group group, Predicate<Alarm> predicate, AlarmConsumer<T> operation, T arg) {
		synchronized(group.getAlarmsMap()) {
			forAll(group.getAlarmList(), predicate, operation, arg);
		}
	}

	/**
	 * return true all groups root cause alarms satisfy the predicate
	 * This checks also the subtrees root causes
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param tester Predicate that should be used to test the root cause alarms
	 * @return true when and only when all the root cause alarms of the group satisfy the predicate 
	 */
	public static boolean checkRootCauseAlarms(PropagationGroup group, Predicate<Alarm> tester) {
		boolean ret;
		// The two collections are locked one after the other, never together, so the result is not
		// a single snapshot of both.
		synchronized(group.getRootCauseAlarmsMap()) {
			ret = checkAll(group.getRootCauseAlarmList(), tester);
		}
		// Subtree root causes are checked only when the group attaches them and every direct root
		// cause already passed.
		if (ret && group.isAttachWholeSubTreeRootCauses()) {
			synchronized(group.getWholeSubTreeRootCauses()) {
				ret = checkAll(group.getWholeSubTreeRootCauses(), tester);
			}
		}
		return ret;
	}

	/**
	 * Perform the given operation on all the group's root cause alarms satisfying the predicate.
	 * This checks also the subtrees root causes
	 *
	 * @param group the group related to the alarms to be tested 
	 * @param tester Predicate that should be used to test the root cause alarms
	 * @param operation operation to be performed on the alarms
	 */
	public static void forRootCauseAlarms(PropagationGroup group, Predicate<Alarm> tester, Consumer<Alarm> operation) {
		synchronized(group.getRootCauseAlarmsMap()) {
			forAll(group.getRootCauseAlarmList(), tester, operation);
		}
		// An alarm present in both collections receives the operation twice.
		if (group.isAttachWholeSubTreeRootCauses()) {
			synchronized(group.getWholeSubTreeRootCauses()) {
				forAll(group.getWholeSubTreeRootCauses(), tester, operation);
			}
		}
	}

	/**
	 * convenience method equivalent to calling checkAlarms with the predicate CLEARED
	 *
	 * @param group which alarms are tested
	 * @return true if and only if all the alarms are cleared
	 */
	public static boolean checkAllCleared(Group group) {
		// Tests every alarm of the group, not only root causes.
		return checkAlarms(group, CLEARED);
	}

	/**
	 * convenience method equivalent to calling checkRootCauseAlarms with the predicate CLEARED
	 *
	 * @param group which root causes are tested
	 * @return true if and only if all the alarms are cleared
	 */
	public static boolean checkAllCleared(PropagationGroup group) {
		// Tests root causes only; which overload runs depends on the static type of the argument.
		return checkRootCauseAlarms(group, CLEARED);
	}

	/**
	 * This creates a Predicate that intantiates a mapper and runs the resulting
	 * instance on the alarm. The resulting predicate is true if the result of the
	 * mapping is not null or empty.
	 *
	 * @param mapper name of mapper to apply to the tester.
	 * @return the predicate that maps the alarm and check for matching.
	 */
	public static final Predicate<Alarm> testMatch(String mapper) {
		// A null or empty mapper name yields null, not a predicate; passing that to checkAll or
		// forAll throws NullPointerException once an alarm is tested.
		if (mapper == null || mapper.isEmpty()) {
			return null;
		}
		return new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				
				// The mapping is redone on every test call; nothing is cached.
				String mapped = MapperUtils.doMapping(a, mapper);
				return mapped != null && !mapped.isEmpty();
			}
		};
	}

	/**
	 * This creates a Predicate that intantiates a mapper and runs the resulting
	 * instance on the alarm. The resulting predicate is true if the result of the
	 * mapping is null or empty.
	 *
	 * @param mapper name of mapper to apply to the tester.
	 * @return the predicate that maps the alarm and check for matching.
	 */
	public static Predicate<Alarm> testNoMatch(String mapper) {
		if (mapper == null || mapper.isEmpty()) {
			return null;
		}
		return new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				String mapped = MapperUtils.doMapping(a, mapper);
				// Exact complement of testMatch for the same mapper name.
				return mapped == null || mapped.isEmpty();
			}
		};
	}

	/**
	 * This creates a Predicate that apply a mapper on an alarm and checks if
	 * the result matches a key of the group. The resulting predicate is true
	 * if the result of the mapping matches one of the mapper values in the group.
	 *
	 * @param mapper name of mapper to apply to the tester.
	 * @return the predicate that maps the alarm, and check for matching.
	 */
	public static Predicate<Alarm> testIsMapping(String mapper, GroupBase group) {
		// Same null return for a missing mapper name as testMatch.
		if (mapper == null || mapper.isEmpty()) {
			return null;
		}
		return new Predicate<Alarm>() {
			@Override
			public boolean test(Alarm a) {
				// The group is captured when the predicate is built and consulted on every test.
				return MapperUtils.isMapping(a, group, mapper);			
			}
		};
	}

}
