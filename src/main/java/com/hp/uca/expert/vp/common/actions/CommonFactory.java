package com.hp.uca.expert.vp.common.actions;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.vp.im.config.Booleans;
import com.hp.uca.expert.vp.im.config.Longs;
import com.hp.uca.expert.vp.im.config.Strings;
import com.hp.uca.expert.vp.im.config.UMBActionReferences;
import com.hp.uca.mediation.action.client.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds what the actions factories and the trouble ticket actions factories share: the configuration
 * set by the {@code ActionsInstantiator} and the callbacks of the actions.
 */
public abstract class CommonFactory {

	private static final Logger LOG = LoggerFactory.getLogger(CommonFactory.class);

	/** Suffix of the callbacks simulating the target system in test mode */
	public static final String FOR_TEST_SUFFIX = "ForTest";

	private boolean umbBased;

	private UMBActionReferences umbActionReferences;

	private String actionReference;

	private boolean testMode;

	private String name;

	private Booleans booleans;

	private Longs longs;

	private Strings strings;

	/**
	 * @return the problem alarm of a group or the service alarm of a propagation group, which may be null
	 */
	public static Alarm getSelectedAlarm(GroupBase group) {
		// Group is tested first. Any other GroupBase yields null.
		if (group instanceof Group) {
			return ((Group) group).getProblemAlarm();
		}
		if (group instanceof PropagationGroup) {
			return ((PropagationGroup) group).getServiceAlarm();
		}
		return null;
	}

	/**
	 * Sets on the action the callback calling the public static method of the callback class with the given
	 * arguments, or its {@value #FOR_TEST_SUFFIX} twin when in test mode and the class has one.
	 *
	 * @throws NoSuchMethodException when the class has no such method for these arguments
	 */
	public void createAndSetCallback(Action action, Scenario scenario, Class<?> callbackClass, String methodName,
			Object... args) throws NoSuchMethodException {
		Method callback = null;
		// In test mode the ForTest twin wins; without one, the normal callback is used, so test
		// mode never fails just for lacking a twin.
		if (isTestMode()) {
			callback = findCallback(callbackClass, methodName + FOR_TEST_SUFFIX, args);
		}
		if (callback == null) {
			callback = findCallback(callbackClass, methodName, args);
		}
		if (callback == null) {
			throw new NoSuchMethodException(callbackClass.getName() + "." + methodName);
		}
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "createAndSetCallback()", callback.getName());
		}
		// The lambda needs an effectively final reference to the method.
		final Method method = callback;
		// The method runs only when the action executes its callback, with a null receiver because
		// only static methods are matched.
		action.setCallback(() -> {
			try {
				method.invoke(null, args);
			} catch (IllegalAccessException | InvocationTargetException e) {
				// An exception thrown by the callback arrives wrapped in
				// InvocationTargetException; the cause is logged rather than rethrown.
				LogHelper.logErrorDebug(LOG, "Callback " + method.getName() + " of action " + action.getActionId()
						+ " failed", (e.getCause() != null) ? e.getCause() : e);
			}
		});
	}

	private static Method findCallback(Class<?> callbackClass, String methodName, Object[] args) {
		// getMethods sees only public methods, inherited ones included. The first match wins, and
		// the order is unspecified when several overloads accept the arguments.
		for (Method method : callbackClass.getMethods()) {
			if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
					&& acceptsArguments(method.getParameterTypes(), args)) {
				return method;
			}
		}
		return null;
	}

	private static boolean acceptsArguments(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument is accepted for any parameter type. A non-null one must be an
			// instance of it, so primitive parameters never match a boxed argument.
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the field that synchronizes the actions of this factory; none by default
	 */
	public String getDefaultSynchronizationKey() {
		return null;
	}

	/**
	 * Reads the boolean parameters of the configuration; does nothing by default.
	 */
	public void computeBooleans() {
	}

	/**
	 * Reads the long parameters of the configuration; does nothing by default.
	 */
	public void computeLongs() {
	}

	/**
	 * Reads the string parameters of the configuration; does nothing by default.
	 */
	public void computeStrings() {
	}

	public boolean isUmbBased() {
		return umbBased;
	}

	public void setUmbBased(boolean umbBased) {
		this.umbBased = umbBased;
	}

	public UMBActionReferences getUMBActionReferences() {
		return umbActionReferences;
	}

	public void setUMBActionReferences(UMBActionReferences umbActionReferences) {
		this.umbActionReferences = umbActionReferences;
	}

	public String getActionReference() {
		return actionReference;
	}

	public void setActionReference(String actionReference) {
		this.actionReference = actionReference;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Booleans getBooleans() {
		return booleans;
	}

	public void setBooleans(Booleans booleans) {
		this.booleans = booleans;
	}

	public Longs getLongs() {
		return longs;
	}

	public void setLongs(Longs longs) {
		this.longs = longs;
	}

	public Strings getStrings() {
		return strings;
	}

	public void setStrings(Strings strings) {
		this.strings = strings;
	}
}
