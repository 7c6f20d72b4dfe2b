// Stand-in for the base of value-pack integration tests (UCA Expert test material): current scenario, lookups and assertions.
package com.hp.uca.expert.testmaterial;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.rulesession.AlarmFact;
import com.hp.uca.expert.rulesession.EventFact;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.exception.NoSuchScenarioException;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.state.State;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base of integration tests: works on a current scenario taken from the engine's registry ({@link Bootstrap}). */
public abstract class AbstractJunitIntegrationTest {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractJunitIntegrationTest.class);

    protected RetryMechanism retryMechanism;
    private Scenario scenario;

    public void setUp() throws Exception {
        scenario = null;
        retryMechanism = null;
    }

    public void tearDown() throws Exception {
        LOG.info("End of test on scenario {}", scenario == null ? null : scenario.getScenarioName());
    }

    /** Makes the scenario registered under that bean name the current one. */
    protected void initTest(String scenarioBeanName, String resourceDir) throws NoSuchScenarioException {
        scenario = retrieveScenario(scenarioBeanName);
        LOG.info("Test on scenario {} with resources in {}", scenarioBeanName, resourceDir);
    }

    protected Scenario retrieveScenario(String scenarioBeanName) throws NoSuchScenarioException {
        return Bootstrap.getInstance().getScenario(scenarioBeanName);
    }

    protected Scenario getScenario() {
        return scenario;
    }

    protected void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    protected void initRetryMechanism(long period, long timeout) {
        retryMechanism = new RetryMechanism(period, timeout);
    }

    /** Waits until the last recorded value of the listener's alarm field is the expected one; fails otherwise. */
    protected void waitingForAlarmFieldUpdate(AlarmListener listener, long period, long timeout, String field,
            String expected) {
        initRetryMechanism(period, timeout);
        if (!retryMechanism.wait(() -> Objects.equals(expected, last(listener.getFieldHistory(field))))) {
            logAssert(String.format("Alarm [%s] field [%s] should have been updated [expected: %s] [actual: %s] within [%s] ",
                    listener.getDisplayName(), field, expected, last(listener.getFieldHistory(field)), timeout));
        }
    }

    private static String last(List<String> values) {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** @throws TestException when the current scenario's working memory has no alarm with that identifier */
    protected Alarm getAlarm(String alarmId) throws TestException {
        AlarmFact fact = alarmId == null ? null : scenario.getSession().findAlarmInMap(alarmId);
        if (fact == null) {
            throw new TestException("No alarm [" + alarmId + "] in the working memory of " + scenario.getScenarioName());
        }
        return fact.getAlarm();
    }

    /** @return the alarm the listener took, null if it took none yet */
    protected Alarm getAlarm(AlarmListener listener) throws TestException {
        return listener.getAlarmId() == null ? null : getAlarm(listener.getAlarmId());
    }

    /** @return the state the listener names, null if it names none */
    protected State getState(StateListener listener) throws TestException {
        if (listener.getStateId() == null) {
            return null;
        }
        EventFact fact = scenario.getSession().findEventInMap(listener.getStateId());
        if (fact == null || !(fact.getEvent() instanceof State)) {
            throw new TestException("No state [" + listener.getStateId() + "] in the working memory of "
                    + scenario.getScenarioName());
        }
        return (State) fact.getEvent();
    }

    /** Both null, or equal, or with the same string form (e.g. an enum and its name). */
    protected boolean equalsRegardingNull(Object expected, Object actual) {
        if (expected == null || actual == null) {
            return expected == actual;
        }
        return expected.equals(actual) || expected.toString().equals(actual.toString());
    }

    protected void logAssert(String message) {
        LOG.error("KO: {}", message);
        Assert.fail(message);
    }

    protected void logOk(String message) {
        LOG.info("OK: {}", message);
    }

    protected void logClosure(String message) {
        LOG.info(message);
    }

    /** Compares with the number of actions the current scenario (a ScenarioImpl) has recorded. */
    protected void assertActionNumber(int expected) {
        Assert.assertEquals("Bad Actions Number for " + scenario.getScenarioName(), expected,
                ((ScenarioImpl) scenario).getActions().size());
    }

    protected Collection<Alarm> getAlarmsFromWorkingMemory() {
        return scenario.getSession().getAlarms();
    }

    protected Collection<Event> getEventsFromWorkingMemory() {
        return scenario.getSession().getEvents();
    }

    protected Collection<State> getStatesFromWorkingMemory() {
        return scenario.getSession().getStates();
    }

    protected Collection<Group> getGroupsFromWorkingMemory() {
        return scenario.getGroups().getAllGroups();
    }

    protected Collection<PropagationGroup> getPropagationGroupsFromWorkingMemory() {
        return scenario.getPropagationGroups().getAllGroups();
    }
}
