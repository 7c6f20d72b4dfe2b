package com.hp.uca.expert.vp.common.testmaterial;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.config.VirtualTag;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.exception.NoSuchScenarioException;
import com.hp.uca.expert.state.State;
import com.hp.uca.expert.testmaterial.AbstractJunitIntegrationTest;
import com.hp.uca.expert.testmaterial.AlarmListener;
import com.hp.uca.expert.testmaterial.GroupListener;
import com.hp.uca.expert.testmaterial.PropagationGroupListener;
import com.hp.uca.expert.testmaterial.StateListener;
import com.hp.uca.expert.testmaterial.TestException;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.flow.db.AlarmFlow;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for integration tests of the problem detection and topology propagation scenarios. It
 * starts the DB flows and offers polling waits and assertions on alarms, groups, propagation
 * groups, states and alarms written to the DB; failures are reported through logAssert.
 */
public abstract class InferenceMachineJUnitIntegrationTest extends AbstractJunitIntegrationTest {

   private static final String THE_ALARM_HAS_NOT_BEEN_INSERTED_CANNOT_CHECK =
         "The alarm has not been inserted, cannot check ";
   private static final String NUMBER_OF = "Number of ";
   private static final String THE_SUPPLIED_ALARM_IS_NULL = "The supplied alarm is null";

   /**
    * Templates for the user text fragments given to the listeners built below.
    */
   private static final String PROPAGATION_GROUP_FORMAT = "<propagationGroup>%s</propagationGroup>";
   private static final String GROUP_FORMAT = "<group>%s</group>";
   private static final String USER_TEXT_FORMAT = "<trigger>%s</trigger><group>%s</group>";

   private static final Logger LOG = LoggerFactory.getLogger(InferenceMachineJUnitIntegrationTest.class);

   /**
    * Bean names used to look up the problem detection and topology propagation scenarios.
    */
   protected static final String PD_SCENARIO_BEAN_NAME = "com.hp.uca.expert.vp.pd.ProblemDetection";
   protected static final String TP_SCENARIO_BEAN_NAME = "com.hp.uca.expert.vp.tp.TopologyPropagation";

   /**
    * Names of custom fields read from alarms: the navigation field and the grouping key.
    */
   protected static final String NAVIGATION_KEY = "pb";
   protected static final String GROUPING_KEY = "groupingKey";
   protected static final String NUMBER_OF_TOTAL_ALARMS = "numberOfTotalAlarms";
   protected static final String NUMBER_OF_CLEARED_ALARMS = "numberOfClearedAlarms";
   protected static final String NUMBER_OF_ACKNOWLEDGED_ALARMS = "numberOfAcknowledgedAlarms";
   protected static final String NUMBER_OF_OUTSTANDING_ALARMS = "numberOfOutstandingAlarms";

   private static final String ROOT_CAUSE_ALARM = "RootCauseAlarm ";
   private static final String IMPACTING_STATE = "ImpactingState ";
   private static final String PROBLEM_ALARM = "ProblemAlarm ";
   private static final String SERVICE_ALARM = "ServiceAlarm ";
   private static final String FIRST_LEVEL_OF_SUB_SERVICE_ALARMS = "FirstLevelOfSubServiceAlarms ";
   private static final String WHOLE_SUB_TREE_ROOT_CAUSE = "WholeSubTreeRootCause ";
   private static final String WHOLE_SUB_TREE_IMPACTING_STATE = "WholeSubTreeImpactingState ";

   private static final String NUMBER_OF_TRANSITION_IN_THE_ALARM_DB = "number of transition in the AlarmDB ";
   private static final String THE_ALARM_HAS_NOT_BEEN_INSERTED_CANNOT_CHECK_QUALIFIER =
         "The alarm has not been inserted, cannot check Qualifier ";
   private static final String THE_ALARM_AS_NOT_BEEN_INSERTED_CANNOT_CHECK_NUMBER_OF_CHILDREN =
         "The alarm has not been inserted, cannot check Number of Children ";
   private static final String THE_ALARM_AS_NOT_BEEN_INSERTED_CANNOT_CHECK_NUMBER_OF_PARENTS =
         "The alarm has not been inserted, cannot check Number of Parents ";
   protected static final String F_THE_GROUP_X_FIELD_X_SHOULD_HAVE_BEEN_UPDATED_EXPECTED_X_ACTUAL_X_WITHIN_X =
         "Group [%s] field [%s] should have been updated [expected: %s] [actual: %s] within [%s] ";

   private static final String F_UNEXPECTED_NUMBER_OF_PARENTS_FOR_THE_ALARM_WITH_IDENTIFIER_X_ORIGINATING_MANAGED_ENTITY_X_EXPECTED_X_ACTUAL_X_WITHIN_X =
         "Unexpected number of parents for the Alarm [%s][%s] [expected: %s] [actual: %s] within [%s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_CHILDREN_FOR_THE_ALARM_WITH_IDENTIFIER_X_ORIGINATING_MANAGED_ENTITY_X_EXPECTED_X_ACTUAL_X_WITHIN_X =
         "Unexpected number of children for the Alarm [%s][%s] [expected: %s] [actual: %s] within [%s] ";

   private static final String F_ALARM_X_THAT_SHOULD_BE_THE_PROBLEM_ALARM_OF_GROUP_X_X_DOES_NOT_EXIST =
         "Alarm [%s] that should be the ProblemAlarm of Group [%s][%s] does not exist ";
   private static final String F_ALARM_X_X_X_SHOULD_BE_THE_PROBLEM_ALARM_OF_GROUP_X_X =
         "Alarm [%s][%s][%s] should be the ProblemAlarm of Group [%s][%s] ";

   private static final String F_UNEXPECTED_NUMBER_OF_IMPACTING_STATE_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X =
         "Unexpected number of ImpactingState [expected: %s] [actual: %s] in PropagationGroup [%s][%s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_FIRST_LEVEL_OF_SUB_SERVICE_ALARMS_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X =
         "Unexpected number of FirstLevelOfSubServiceAlarms [expected: %s] [actual: %s] in PropagationGroup [%s][%s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_WHOLE_SUB_TREE_IMPACTING_STATE_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X =
         "Unexpected number of WholeSubTreeImpactingState [expected: %s] [actual: %s] in PropagationGroup [%s][%s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_WHOLE_SUB_TREE_ROOT_CAUSE_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X =
         "Unexpected number of WholeSubTreeRootCause [expected: %s] [actual: %s] in PropagationGroup [%s][%s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_ROOT_CAUSE_ALARM_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X =
         "Unexpected number of RootCauseAlarm [expected: %s] [actual: %s] in PropagationGroup [%s][%s] ";

   private static final String F_STATE_X_THAT_SHOULD_BE_AN_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "State [%s] that should be an ImpactingState of PropagationGroup [%s][%s] does not exist ";
   private static final String F_STATE_X_X_SHOULD_BE_AN_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X =
         "State [%s][%s] should be an ImpactingState of PropagationGroup [%s][%s] ";

   private static final String F_ALARM_X_THAT_SHOULD_BE_A_FIRST_LEVEL_OF_SUB_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "Alarm [%s] that should be a FirstLevelOfSubServiceAlarms of PropagationGroup [%s][%s] does not exist ";
   private static final String F_ALARM_X_X_X_SHOULD_BE_A_FIRST_LEVEL_OF_SUB_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X =
         "Alarm [%s][%s][%s] should be a FirstLevelOfSubServiceAlarms of PropagationGroup [%s][%s] ";

   private static final String F_STATE_X_THAT_SHOULD_BE_A_WHOLE_SUB_TREE_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "State [%s] that should be a WholeSubTreeImpactingState of PropagationGroup [%s][%s] does not exist ";
   private static final String F_STATE_X_X_SHOULD_BE_A_WHOLE_SUB_TREE_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X =
         "State [%s][%s] should be a WholeSubTreeImpactingState of PropagationGroup [%s][%s] ";

   private static final String F_ALARM_X_THAT_SHOULD_BE_A_WHOLE_SUB_TREE_ROOT_CAUSE_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "Alarm [%s] that should be a WholeSubTreeRootCause of PropagationGroup [%s][%s] does not exist ";
   private static final String F_ALARM_X_X_X_SHOULD_BE_A_WHOLE_SUB_TREE_ROOT_CAUSE_OF_PROPAGATION_GROUP_X_X =
         "Alarm [%s][%s][%s] should be a WholeSubTreeRootCause of PropagationGroup [%s][%s] ";

   private static final String F_ALARM_X_THAT_NAVIGATION_FIELD_SHOULD_BE_CHECKED_DOES_NOT_EXIST =
         "Alarm [%s] that NavigationField should be checked does not exist ";
   private static final String F_ALARM_X_THAT_GROUPING_FIELD_SHOULD_BE_CHECKED_DOES_NOT_EXIST =
         "Alarm [%s] that GroupingField should be checked does not exist ";

   private static final String F_PROPAGATION_GROUP_X_X_SHOULD_NOT_HAVE_A_SERVICE_ALARM_FOUND_X =
         "PropagationGroup [%s][%s] should not have a ServiceAlarm  , found [%s] ";
   private static final String F_ALARM_X_X_X_SHOULD_BE_THE_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X =
         "Alarm [%s][%s][%s] should be the ServiceAlarm of PropagationGroup [%s][%s] ";
   private static final String F_ALARM_X_THAT_SHOULD_BE_THE_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "Alarm [%s] that should be the ServiceAlarm of PropagationGroup [%s][%s] does not exist ";
   private static final String F_ALARM_X_X_X_SHOULD_BE_A_ROOT_CAUSE_ALARM_OF_PROPAGATION_GROUP_X_X =
         "Alarm [%s][%s][%s] should be a RootCauseAlarm of PropagationGroup [%s][%s] ";
   private static final String F_ALARM_X_THAT_SHOULD_BE_A_ROOT_CAUSE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST =
         "Alarm [%s] that should be a RootCauseAlarm of PropagationGroup [%s][%s] does not exist ";

   private static final String F_UNEXPECTED_ALARM_X_QUALIFIER_EX_X_ACTUAL_X = "Unexpected Alarm [%s] Qualifier [expected: %s] [actual: %s] ";
   private static final String F_UNEXPECTED_ALARM_X_GROUPINGKEY_EX_X_ACTUAL_X = "Unexpected Alarm [%s] GroupingKey [expected: %s] [actual: %s] ";

   private static final String F_UNEXPECTED_ALARM_X_GROUPINGKEY_PARENTS_EX_X_ACTUAL_X = "Unexpected Alarm [%s] GroupingKey parents number [expected: %s] [actual: %s] ";

   private static final String F_ALARM_X_CREATION_DID_NOT_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X =
         "Alarm [%s] creation did not occur within range Delay [%s,%s] [actual: %s] ";
   private static final String F_ALARM_X_CREATION_DID_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X =
         "Alarm [%s] creation did occur within range Delay [%s,%s] [actual: %s] ";

   private static final String F_UNEXPECTED_NUMBER_OF_TRANSITION_IN_THE_ALARM_DB_RANGE_X_X_ACTUAL_X =
         "Unexpected number of transition in the AlarmDB [%s,%s] [actual: %s] ";
   private static final String F_UNEXPECTED_NUMBER_OF_TRANSITION_IN_THE_ALARM_DB_EXPECTED_X_ACTUAL_X =
         "Unexpected number of transition in the AlarmDB [expected: %s] [actual: %s] ";

   /** the EventDucer Scenario */
   protected Scenario edScenario = null;
   /** the probleme detection Scenario */
   protected Scenario pdScenario = null;
   /** the topology propagation Scenario */
   protected Scenario tpScenario = null;
   /** the trouble ticket Scenario */
   protected Scenario ttScenario = null;
   /** the product specific Scenario */
   protected Scenario autoScenario = null;

   @Override
   @Before
   public void setUp() throws Exception {
      super.setUp();
   }

   @Override
   @After
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Initialize the problem detection scenario, retrieve the topology propagation scenario if any
    * Start all db flows
    * 
    * @throws NoSuchScenarioException
    * @throws InterruptedException
    */
   protected void checkForwarderAndStartDBFlow() throws NoSuchScenarioException, InterruptedException {
      // initTest must run first: it sets the scenario that getScenario returns below.
      initTest(PD_SCENARIO_BEAN_NAME, "src/test/resources/bmk/");
      pdScenario = getScenario();
      pdScenario.setTestOnly(true);

      try {
         // tpScenario stays null when the topology propagation scenario is absent;
         // assertTspNumbers relies on it having been found here.
         tpScenario = retrieveScenario(TP_SCENARIO_BEAN_NAME);
      } catch (NoSuchScenarioException e) {
         // The topology propagation scenario is optional
         LOG.warn(e.getMessage());
      }

      // Only the DB flows held in the problem detection scenario's value pack are started.
      for (AlarmFlow dbFlow : getScenario().getValuePack().getDbFlowsMap().values()) {
         LOG.info("Starting DB flow " + dbFlow.getName());
         dbFlow.start();
      }
   }

   /**
    * Check that NavigationField of an alarm has been updated with the expected Id
    *
    * @param alarmFieldListener
    * @param period
    * @param maxTimeBeforeTimeout
    * @param expectedValue
    */
   protected final void waitingForAlarmNavigationFieldUpdate(final AlarmListener alarmFieldListener, final long period,
         final long maxTimeBeforeTimeout, final String expectedValue) {
      waitingForAlarmFieldUpdate(alarmFieldListener, period, maxTimeBeforeTimeout, NAVIGATION_KEY, expectedValue);
   }

   /**
    * Check that alarm has the expected NavigationField value in its historical values
    *
    * @param alarmFieldListener
    * @param period
    * @param maxTimeBeforeTimeout
    * @param expectedValue
    */
   protected final void waitingForAlarmNavigationFieldHistoricalValue(final AlarmListener alarmFieldListener,
         final long period, final long maxTimeBeforeTimeout, final String expectedValue) {

      // Waits first for the field to hold expectedValue now, then confirms the value is also in
      // the recorded history.
      waitingForAlarmFieldUpdate(alarmFieldListener, period, maxTimeBeforeTimeout, NAVIGATION_KEY, expectedValue);

      // A fresh retry window starts only after the current value has matched, so the total wait
      // can reach twice maxTimeBeforeTimeout.
      initRetryMechanism(period, maxTimeBeforeTimeout);

      Boolean success = retryMechanism.wait(new Callable<Boolean>() {
         @Override
         public Boolean call() throws Exception {
            return alarmFieldListener.isPartOfHistoricalValuesOfField(NAVIGATION_KEY, expectedValue);

         }
      });

      if (!success) {

         // The actual value shown is the last history entry, or "N/A" when the history is empty or
         // absent.
         String message = String.format(
               "Alarm [%s] field [%s] should have been updated [expected: %s] [actual: %s] [historical: %s] within [%s] ",
               alarmFieldListener.getDisplayName(), NAVIGATION_KEY, expectedValue,
               /* message is [actual: %s] */
               CollectionUtils.isNotEmpty(alarmFieldListener.getFieldHistory(NAVIGATION_KEY))
                     ? alarmFieldListener.getFieldHistory(NAVIGATION_KEY)
                           .get(alarmFieldListener.getFieldHistory(NAVIGATION_KEY).size() - 1)
                     : "N/A",
               /* [historical: %s] */
               alarmFieldListener.getFieldHistory(NAVIGATION_KEY), maxTimeBeforeTimeout);
         logAssert(message);

      }

   }

   /**
    * Wait until the group has a problem information. Check if the expected problem information exists
    *
    * @param group
    * @param period
    * @param maxTimeBeforeTimeout
    * @param expectedValue Ticket reference of the problem information of the Group
    */
   protected final void waitingForProblemInformationOfGroup(final GroupBase group, final long period,
         final long maxTimeBeforeTimeout, final String expectedValue) {

      initRetryMechanism(period, maxTimeBeforeTimeout);

      Boolean success = retryMechanism.wait(new Callable<Boolean>() {

         /**
          * {@inheritDoc}
          */
         @Override
         public Boolean call() throws Exception {
            // Calling equals on expectedValue makes a null ticket identifier a plain mismatch;
            // expectedValue itself must not be null.
            return expectedValue.equals(group.getTroubleTicketIdentifier());
         }

      });

      if (!success) {
         String msg = String.format(F_THE_GROUP_X_FIELD_X_SHOULD_HAVE_BEEN_UPDATED_EXPECTED_X_ACTUAL_X_WITHIN_X,
               group.getName(), "TroubleTicket ", expectedValue,
               group.getTroubleTicketIdentifier(), maxTimeBeforeTimeout);
         logAssert(msg);

      }

   }

   /**
    * Check that an alarm has the expected numberOfChildren field value
    * 
    * @param alarm the alarm to check
    * @param period the period of checking
    * @param timeout the time before to check
    * @param expectedNumberOfChildren the expected value of the field
    * @throws InterruptedException
    */
   @Deprecated
   protected final void waitingForAlarmNumberOfChildrenUpdate(final Alarm alarm, final long period, final long timeout,
         final int expectedNumberOfChildren) throws InterruptedException {
      Assert.assertNotNull(THE_SUPPLIED_ALARM_IS_NULL, alarm);
      long remainingTime = timeout;
      // Polls at most ceil(timeout / period) times, so the wait can overshoot timeout by up to one
      // period: a timeout of 1000 with a period of 300 gives four sleeps, 1200 in all. A period of
      // zero never lowers remainingTime, so the loop runs until the count matches; a negative
      // period makes Thread.sleep throw.
      while (alarm.getChildrenNumber() != expectedNumberOfChildren && remainingTime > 0) {
         Thread.sleep(period);
         remainingTime -= period;
      }
      // The count is read once more after the loop, so a value reached during the last sleep still
      // passes.
      Assert.assertEquals(
            "Unexpected number of children for the alarm with identifier '" + alarm.getIdentifier()
                  + "' (originating managed entity: '" + alarm.getOriginatingManagedEntity() + "')",
            expectedNumberOfChildren, alarm.getChildrenNumber());
   }

   /**
    * Check that an alarm has the expected numberOfParents field value
    * 
    * @param alarmListener the listener of the alarm to check
    * @param period the period of checking
    * @param timeout the time before to check
    * @param expectedNumberOfParents the expected value of the field
    * @throws InterruptedException
    * @throws TestException
    */
   protected final void waitingForAlarmNumberOfParentsUpdate(final AlarmListener alarmListener, final long period,
         final long timeout, final int expectedNumberOfParents) throws InterruptedException, TestException {
      // The Alarm is looked up once through the listener's id, so it must already have been
      // inserted; the loop then polls that same instance.
      Alarm alarm = getAlarm(alarmListener.getAlarmId());
      if (alarm == null) {
         logAssert(THE_ALARM_AS_NOT_BEEN_INSERTED_CANNOT_CHECK_NUMBER_OF_PARENTS);
      }

      long remainingTime = timeout;
      // Same polling bound as the children variant: the wait can run up to one period past
      // timeout.
      while (alarm.getParentsNumber() != expectedNumberOfParents && remainingTime > 0) {
         Thread.sleep(period);
         remainingTime -= period;
      }

      // The count is read again here, so a value reached during the last sleep still passes.
      if (expectedNumberOfParents != alarm.getParentsNumber()) {
         String msg = String.format(F_UNEXPECTED_NUMBER_OF_PARENTS_FOR_THE_ALARM_WITH_IDENTIFIER_X_ORIGINATING_MANAGED_ENTITY_X_EXPECTED_X_ACTUAL_X_WITHIN_X,
               alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), expectedNumberOfParents,
               alarm.getParentsNumber(), timeout);
         logAssert(msg);

      }
   }

   /**
    * Check that an alarm has the expected numberOfChildren field value
    * 
    * @param alarmListener the listener of the alarm to check
    * @param period the period of checking
    * @param timeout the time before to check
    * @param expectedNumberOfChildren the expected value of the field
    * @throws InterruptedException
    * @throws TestException
    */
   protected final void waitingForAlarmNumberOfChildrenUpdate(final AlarmListener alarmListener, final long period,
         final long timeout, final int expectedNumberOfChildren) throws InterruptedException, TestException {
      // The Alarm is looked up once through the listener's id and must already have been inserted.
      Alarm alarm = getAlarm(alarmListener.getAlarmId());
      if (alarm == null) {
         logAssert(THE_ALARM_AS_NOT_BEEN_INSERTED_CANNOT_CHECK_NUMBER_OF_CHILDREN);
      }

      long remainingTime = timeout;
      // The wait can run up to one period past timeout, as with the parents count.
      while (alarm.getChildrenNumber() != expectedNumberOfChildren && remainingTime > 0) {
         Thread.sleep(period);
         remainingTime -= period;
      }

      if (expectedNumberOfChildren != alarm.getChildrenNumber()) {
         String msg = String.format(F_UNEXPECTED_NUMBER_OF_CHILDREN_FOR_THE_ALARM_WITH_IDENTIFIER_X_ORIGINATING_MANAGED_ENTITY_X_EXPECTED_X_ACTUAL_X_WITHIN_X,
               alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), expectedNumberOfChildren,
               alarm.getChildrenNumber(), timeout);
         logAssert(msg);
      }
   }

   /**
    * Wait until an alarm has the expected qualifier in the given group
    * 
    * @param alarmListener the listener of the alarm to check
    * @param period the period of checking
    * @param timeout the time before to check
    * @param expectedQualifier the expected qualifier
    * @param scenario : the scenario to apply the qualifier for the check (affected group can be in ED, PD or TP)
    * @param group the group the alarm belongs to
    * @throws TestException
    */
   protected final void waitingForAlarmSetAsQualifier(final AlarmListener alarmListener, final long period,
         final long timeout, final Qualifier expectedQualifier, final Scenario scenario, final GroupBase group)
         throws TestException {
      Alarm alarm = getAlarm(alarmListener.getAlarmId());
      if (alarm == null) {
         logAssert(THE_ALARM_HAS_NOT_BEEN_INSERTED_CANNOT_CHECK_QUALIFIER);
      }

      initRetryMechanism(period, timeout);
      boolean success = retryMechanism.wait(new Callable<Boolean>() {

         @Override
         public Boolean call() throws Exception {
            // A group that is neither a Group nor a PropagationGroup leaves e null, so the check
            // then compares the expected qualifier against null.
            Enum<?> e = null;
            if (group instanceof Group) {
               e = scenario.getGroups().getSetAs((Group) group, alarm);
            } else if (group instanceof PropagationGroup) {
               e = scenario.getPropagationGroups().getSetAs((PropagationGroup) group, alarm);
            }
            return equalsRegardingNull(expectedQualifier, e);
         }

      });

      if (!success) {
         // The qualifier is read again for the message because the polled value is not kept; it
         // may differ from the one seen in the last poll.
         Enum<?> e = null;
         if (group instanceof Group) {
            e = scenario.getGroups().getSetAs((Group) group, alarm);
         } else if (group instanceof PropagationGroup) {
            e = scenario.getPropagationGroups().getSetAs((PropagationGroup) group, alarm);
         }
         final String message = "Unexpected qualifier for Alarm [" + alarm.getIdentifier() + "], [expectedValue: '"
               + expectedQualifier + "'], [actualValue: '" + e + "']";
         logAssert(message);
      }
   }

   /**
    * Check that the navigation field of the listener's alarm equals expectedValue; when no alarm
    * is found, the missing alarm is reported instead.
    */
   public void assertNavigationField(AlarmListener alarmListener, String expectedValue) throws TestException {

      Alarm alarm = getAlarm(alarmListener);
      if (alarm != null) {
         assertNavigationField(alarm, expectedValue);
      } else {
         String message = String.format(F_ALARM_X_THAT_NAVIGATION_FIELD_SHOULD_BE_CHECKED_DOES_NOT_EXIST,
               alarmListener.getDisplayName());
         logAssert(message);
      }
   }

   public void assertNavigationField(Alarm alarm, String expectedValue) {

      Boolean success = equalsRegardingNull(expectedValue, alarm.getCustomFieldValue(NAVIGATION_KEY));

      if (!success) {
         String message = String.format(F_UNEXPECTED_ALARM_X_QUALIFIER_EX_X_ACTUAL_X, alarm.getIdentifier(),
               expectedValue, alarm.getCustomFieldValue(NAVIGATION_KEY));
         logAssert(message);
      }
   }

   /**
    * Check that the grouping key of the listener's alarm equals expectedValue; when no alarm is
    * found, the missing alarm is reported instead.
    */
   public void assertGroupingKey(AlarmListener alarmListener, String expectedValue) throws TestException {

      Alarm alarm = getAlarm(alarmListener);
      if (alarm != null) {
         assertGroupingKey(alarm, expectedValue);
      } else {
         String message = String.format(F_ALARM_X_THAT_GROUPING_FIELD_SHOULD_BE_CHECKED_DOES_NOT_EXIST,
               alarmListener.getDisplayName());
         logAssert(message);
      }
   }

   /**
    * Compares the whole grouping key field, without splitting it into tokens.
    */
   public void assertGroupingKey(Alarm alarm, String expectedValue) {

      Boolean success = equalsRegardingNull(expectedValue, alarm.getCustomFieldValue(GROUPING_KEY));

      if (!success) {
         String message = String.format(F_UNEXPECTED_ALARM_X_GROUPINGKEY_EX_X_ACTUAL_X, alarm.getIdentifier(),
               expectedValue, alarm.getCustomFieldValue(GROUPING_KEY));
         logAssert(message);
      }
   }

   /**
    * Check the number of non-master tokens in the grouping key of the listener's alarm; when no
    * alarm is found, the missing alarm is reported instead.
    */
   public void assertGroupingKeyParentsNumber(AlarmListener alarmListener, String masterPrefix,
         Integer expectedParentsNumber) throws TestException {

      Alarm alarm = getAlarm(alarmListener);
      if (alarm != null) {
         assertGroupingKeyParentsNumber(alarm, masterPrefix, expectedParentsNumber);
      } else {
         String message = String.format(F_ALARM_X_THAT_GROUPING_FIELD_SHOULD_BE_CHECKED_DOES_NOT_EXIST,
               alarmListener.getDisplayName());
         logAssert(message);
      }
   }

   /**
    * Check how many grouping key tokens remain once those starting with masterPrefix are removed.
    */
   public void assertGroupingKeyParentsNumber(Alarm alarm, String masterPrefix, Integer expectedParentsNumber) {

      String groupingKey = alarm.getCustomFieldValue(GROUPING_KEY);
      // An alarm without a grouping key is reported as having zero parents.
      int actualParentsNumber = 0;
      if (groupingKey != null) {
         // The grouping key is split on spaces, with runs of spaces giving no empty tokens, and
         // every token starting with masterPrefix is dropped; the rest are counted as parents. For
         // example, "M1 P1 P2" with prefix "M" leaves "P1" and "P2", so the count is 2. A null
         // prefix drops nothing.
         List<String> groupingKeys = new ArrayList<String>(Arrays.asList(StringUtils.split(groupingKey, " ")));
         groupingKeys.removeIf(new Predicate<String>() {

            @Override
            public boolean test(String k) {
               return StringUtils.startsWith(k, masterPrefix);
            }
         });
         actualParentsNumber = groupingKeys.size();
      }

      Boolean success = equalsRegardingNull(expectedParentsNumber, actualParentsNumber);

      if (!success) {
         String message = String.format(F_UNEXPECTED_ALARM_X_GROUPINGKEY_PARENTS_EX_X_ACTUAL_X, alarm.getIdentifier(),
               expectedParentsNumber, actualParentsNumber);
         logAssert(message);
      }

   }

   /**
    * Check that creation date of a service alarm is integrated inside an expected range
    * 
    * @param propagationGroupListener
    * @param alarmListener
    * @param expectedMinDelay
    * @param expectedMaxDelay
    */
   protected final void assertServiceAlarmCreationDelay(PropagationGroupListener propagationGroupListener,
         AlarmListener alarmListener, long expectedMinDelay, long expectedMaxDelay) {
      // The delay is the alarm's insertion time minus the group's creation time, in whatever unit
      // both report, and both bounds are inclusive. A group created at 10000 whose alarm is
      // inserted at 12500 gives 2500, which passes for the range [2000, 3000]. An alarm inserted
      // before the group gives a negative delay.
      long delay = alarmListener.getInsertionTime() - propagationGroupListener.getPropagationGroup().getCreationTime();
      Boolean success = (delay >= expectedMinDelay && delay <= expectedMaxDelay);

      if (!success) {
         String msg = String.format(F_ALARM_X_CREATION_DID_NOT_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X,
               alarmListener.getDisplayName(), expectedMinDelay, expectedMaxDelay, delay);
         logAssert(msg);
      } else {
         String msg = String.format(F_ALARM_X_CREATION_DID_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X,
               alarmListener.getDisplayName(), expectedMinDelay, expectedMaxDelay, delay);
         // A passing check is logged too, with the measured delay.
         logOk(msg);
      }

   }

   /**
    * Check that creation date of a problem alarm is integrated inside an expected range
    * 
    * @param groupListener
    * @param alarmListener
    * @param expectedMinDelay
    * @param expectedMaxDelay
    */
   protected final void assertProblemAlarmCreationDelay(GroupListener groupListener, AlarmListener alarmListener,
         long expectedMinDelay, long expectedMaxDelay) {
      // Same rule as for service alarms, measured from the Group's creation time.
      long delay = alarmListener.getInsertionTime() - groupListener.getGroup().getCreationTime();
      Boolean success = (delay >= expectedMinDelay && delay <= expectedMaxDelay);

      if (!success) {
         String msg = String.format(F_ALARM_X_CREATION_DID_NOT_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X,
               alarmListener.getDisplayName(), expectedMinDelay, expectedMaxDelay, delay);
         logAssert(msg);
      } else {
         String msg = String.format(F_ALARM_X_CREATION_DID_OCCUR_WITHIN_EXPECTED_RANGE_DELAY_X_X_ACTUAL_X,
               alarmListener.getDisplayName(), expectedMinDelay, expectedMaxDelay, delay);
         logOk(msg);
      }

   }

   /**
    * Check that an alarm has the expected qualifier in the given group
    * 
    * @param alarm the alarm to check
    * @param expectedQualifier the expected qualifier
    * @param scenario the scenario holding the group
    * @param group the group the alarm belongs to
    */
   public void assertSetAsQualifier(Alarm alarm, QualifierInterface<?> expectedQualifier,
         Scenario scenario, GroupBase group) {
      // Same lookup as waitingForAlarmSetAsQualifier, without waiting: other group types compare
      // the expected qualifier against null.
      Enum<?> e = null;
      if (group instanceof Group) {
         e = scenario.getGroups().getSetAs((Group) group, alarm);
      } else if (group instanceof PropagationGroup) {
         e = scenario.getPropagationGroups().getSetAs((PropagationGroup) group, alarm);
      }
      if (!equalsRegardingNull(expectedQualifier, e)) {
         final String message = "Alarm qualifier is not correctly set for [" + alarm.getIdentifier()
               + "], [expectedValue: '" + expectedQualifier + "'], [actualValue: '" + e + "']";
         logAssert(message);
      }
   }

   /**
    * Check that the service alarm of the Propagation Group is the expected one
    *
    * @param propagationGroupListener
    * @param alarmListener The listener of the expected service alarm, null if no service alarm is expected
    * @throws TestException
    */
   @SuppressWarnings("unlikely-arg-type")
   public void assertServiceAlarmInPropagationGroup(PropagationGroupListener propagationGroupListener,
         AlarmListener alarmListener) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      Alarm alarm = null;
      // A null listener means no service alarm is expected, so a service alarm that is present is
      // reported here.
      if (alarmListener == null) {
         if (propagationGroup.getServiceAlarm() != null) {
            String message = String
                  .format(F_PROPAGATION_GROUP_X_X_SHOULD_NOT_HAVE_A_SERVICE_ALARM_FOUND_X,
                        propagationGroup.getName(), propagationGroup.hashCode(),
                        propagationGroup.getServiceAlarm().getIdentifier());
            logAssert(message);
         }
      } else {
         alarm = getAlarm(alarmListener);
      }

      // Identity comparison: the group must hold this very Alarm instance, not an equal one. With
      // a null listener this passes only when the group has no service alarm.
      Boolean success = (propagationGroup.getServiceAlarm() == alarm);

      if (!success) {
         String message;
         if (alarm != null) {
            message = String
                  .format(
                        F_ALARM_X_X_X_SHOULD_BE_THE_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X,
                        alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), alarm.hashCode(),
                        propagationGroup.getName(), propagationGroup.hashCode());
         } else {
            message = String
                  .format(
                        F_ALARM_X_THAT_SHOULD_BE_THE_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST,
                        alarmListener.getDisplayName(), propagationGroup.getName(),
						propagationGroup.hashCode());
         }
         logAssert(message);
      }
   }

   /**
    * Check that a non null alarm is contained in the root cause list of the Propagation Group
    *
    * @param propagationGroupListener
    * @param alarmListener The listener of the expected alarm
    * @throws TestException
    */
   public void assertRootCauseAlarmInPropagationGroup(PropagationGroupListener propagationGroupListener,
         AlarmListener alarmListener) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      Alarm alarm = getAlarm(alarmListener);
      // contains uses the list's own element equality; a null alarm is found only if the list
      // holds a null entry.
      Boolean success = propagationGroup.getRootCauseAlarmList().contains(alarm);

      if (!success) {
         String message;
         if (alarm != null) {
            message = String
                  .format(
                        F_ALARM_X_X_X_SHOULD_BE_A_ROOT_CAUSE_ALARM_OF_PROPAGATION_GROUP_X_X,
                        alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), alarm.hashCode(),
                        propagationGroup.getName(), propagationGroup.hashCode());
         } else {
            message = String
                  .format(
                        F_ALARM_X_THAT_SHOULD_BE_A_ROOT_CAUSE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST,
                        alarmListener.getDisplayName(), propagationGroup.getName(),
						propagationGroup.hashCode());
         }
         logAssert(message);
      }
   }

   /**
    * Check that a non null alarm is contained in the first level of sub service list of the Propagation Group
    *
    * @param propagationGroupListener
    * @param alarmListener The listener of the expected alarm
    * @throws TestException
    */
   public void assertFirstLevelOfSubServiceAlarmsInPropagationGroup(PropagationGroupListener propagationGroupListener,
         AlarmListener alarmListener) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      Alarm alarm = getAlarm(alarmListener);
      // A null list counts as not containing the alarm, so the failure message is produced instead
      // of a dereference.
      Boolean success = (propagationGroup.getFirstLevelOfSubServiceAlarms() == null ? false
            : propagationGroup.getFirstLevelOfSubServiceAlarms().contains(alarm));

      if (!success) {
         String message;
         if (alarm != null) {
            message = String
                  .format(
                        F_ALARM_X_X_X_SHOULD_BE_A_FIRST_LEVEL_OF_SUB_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X,
                        alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), alarm.hashCode(),
                        propagationGroup.getName(), propagationGroup.hashCode());
         } else {
            message = String
                  .format(
                        F_ALARM_X_THAT_SHOULD_BE_A_FIRST_LEVEL_OF_SUB_SERVICE_ALARM_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST,
                        alarmListener.getDisplayName(), propagationGroup.getName(),
						propagationGroup.hashCode());
         }
         logAssert(message);

      }
   }

   /**
    * Check that a non null state is contained in the impacting state list of the Propagation Group
    *
    * @param propagationGroupListener
    * @param stateListener The listener of the expected state
    * @throws TestException
    */
   public void assertImpactingStateInPropagationGroup(PropagationGroupListener propagationGroupListener,
         StateListener stateListener) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      State state = getState(stateListener);

      // contains uses the list's own element equality; a null state is found only if the list
      // holds a null entry.
      Boolean success = propagationGroup.getImpactingStatesList().contains(state);

      if (!success) {
         String message;
         if (state != null) {
            message = String
                  .format(
                        F_STATE_X_X_SHOULD_BE_AN_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X,
                        state.getIdentifier(), state.hashCode(), propagationGroup.getName(),
                        propagationGroup.hashCode());
         } else {
            message = String
                  .format(
                        F_STATE_X_THAT_SHOULD_BE_AN_IMPACTING_STATE_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST,
                        stateListener.getStateId(), propagationGroup.getName(),
						propagationGroup.hashCode());
         }
         logAssert(message);
      }
   }

   /**
    * Check that a non null alarm is contained in Whole Sub Tree Root Causes of the Propagation Group
    *
    * @param propagationGroupListener
    * @param alarmListener The listener of the expected alarm
    * @throws TestException
    */
   public void assertWholeSubTreeRootCausesInPropagationGroup(PropagationGroupListener propagationGroupListener,
         AlarmListener alarmListener) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      Alarm alarm = getAlarm(alarmListener);

      // A null list counts as not containing the alarm.
      Boolean success = (propagationGroup.getWholeSubTreeRootCauses() == null ? false
            : propagationGroup.getWholeSubTreeRootCauses().contains(alarm));

      if (!success) {
         String message;
         if (alarm != null) {
            message = String
                  .format(
                        F_ALARM_X_X_X_SHOULD_BE_A_WHOLE_SUB_TREE_ROOT_CAUSE_OF_PROPAGATION_GROUP_X_X,
                        alarm.getIdentifier(), alarm.getOriginatingManagedEntity(), alarm.hashCode(),
                        propagationGroup.getName(), propagationGroup.hashCode());
         } else {
            message = String
                  .format(
                        F_ALARM_X_THAT_SHOULD_BE_A_WHOLE_SUB_TREE_ROOT_CAUSE_OF_PROPAGATION_GROUP_X_X_DOES_NOT_EXIST,
                        alarmListener.getDisplayName(), propagationGroup.getName(),
						propagationGroup.hashCode());
         }
         logAssert(message);
      }
   }

   /**
    * Check that the Root Cause alarm Number of the Propagation Group is the expected one
    *
    * @param propagationGroupListener
    * @param expectedNumber
    * @throws TestException
    */
   public void assertRootCauseAlarmNumber(PropagationGroupListener propagationGroupListener, int expectedNumber)
         throws TestException {
      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();
      // The root cause list is read directly, unlike the whole sub tree and first level lists,
      // which may be null.
      int actual = propagationGroup.getRootCauseAlarmList().size();
      if (actual != expectedNumber) {
         String message = String
               .format(
                     F_UNEXPECTED_NUMBER_OF_ROOT_CAUSE_ALARM_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X,
                     expectedNumber, actual, propagationGroup.getName(), propagationGroup.hashCode());
         logAssert(message);
      }
   }

   /**
    * Check that the Whole subtree Root Cause Number of the Propagation Group is the expected one
    *
    * @param propagationGroupListener
    * @param expectedNumber
    * @throws TestException
    */
   public void assertWholeSubTreeRootCausesNumber(PropagationGroupListener propagationGroupListener, int expectedNumber)
         throws TestException {
      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();

      // A null list counts as zero entries, so an expected 0 passes when the list was never built.
      Integer actual = (propagationGroup.getWholeSubTreeRootCauses() == null ? 0
            : propagationGroup.getWholeSubTreeRootCauses().size());

      // actual is an Integer; comparing it with the int expectedNumber unboxes it, so values are
      // compared, not references.
      if (actual != expectedNumber) {
         String message = String
               .format(
                     F_UNEXPECTED_NUMBER_OF_WHOLE_SUB_TREE_ROOT_CAUSE_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X,
                     expectedNumber, actual, propagationGroup.getName(), propagationGroup.hashCode());
         logAssert(message);
      }
   }

   /**
    * Check that the First Level of Sub Service alarm Number of the Propagation Group is the expected one
    *
    * @param propagationGroupListener
    * @param expectedNumber
    * @throws TestException
    */
   public void assertFirstLevelOfSubServiceAlarmsNumber(PropagationGroupListener propagationGroupListener,
         int expectedNumber) throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();

      // A null list counts as zero entries, so an expected 0 passes when the list was never built.
      Integer actual = (propagationGroup.getFirstLevelOfSubServiceAlarms() == null ? 0
            : propagationGroup.getFirstLevelOfSubServiceAlarms().size());

      // Unboxed comparison, as for the whole sub tree count.
      if (actual != expectedNumber) {
         String message = String
               .format(
                     F_UNEXPECTED_NUMBER_OF_FIRST_LEVEL_OF_SUB_SERVICE_ALARMS_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X,
                     expectedNumber, actual, propagationGroup.getName(), propagationGroup.hashCode());
         logAssert(message);
      }
   }

   /**
    * Check that the Impacting State Number of the Propagation Group is the expected one
    *
    * @param propagationGroupListener
    * @param expectedNumber
    * @throws TestException
    */
   public void assertImpactingStateNumber(PropagationGroupListener propagationGroupListener, int expectedNumber)
         throws TestException {

      PropagationGroup propagationGroup = propagationGroupListener.getPropagationGroup();

      // The impacting state list is read directly, with no null check.
      int actual = propagationGroup.getImpactingStatesList().size();

      if (actual != expectedNumber) {
         String message = String
               .format(
                     F_UNEXPECTED_NUMBER_OF_IMPACTING_STATE_EXPECTED_X_ACTUAL_X_IN_PROPAGATION_GROUP_X_X,
                     expectedNumber, actual, propagationGroup.getName(), propagationGroup.hashCode());
         logAssert(message);
      }

   }

   /**
    * Check that an alarm is the problem alarm of the Group
    *
    * @param groupListener
    * @param alarmListener
    * @throws TestException
    */
   public void assertProblemAlarmInGroup(GroupListener groupListener, AlarmListener alarmListener)
         throws TestException {

      Alarm alarm = getAlarm(alarmListener);

      // Identity comparison again: the group's problem alarm must be this exact instance. When the
      // listener's alarm is not found, alarm is null and this passes only if the group has no
      // problem alarm.
      Boolean success = (groupListener.getGroup().getProblemAlarm() == alarm);

      if (!success) {
         String message;
         if (alarm != null) {
            message = String.format(F_ALARM_X_X_X_SHOULD_BE_THE_PROBLEM_ALARM_OF_GROUP_X_X, alarm.getIdentifier(),
                  alarm.getOriginatingManagedEntity(), alarm.hashCode(), groupListener.getGroup().getName(),
                  groupListener.getGroup().hashCode());
         } else {
            message = String.format(F_ALARM_X_THAT_SHOULD_BE_THE_PROBLEM_ALARM_OF_GROUP_X_X_DOES_NOT_EXIST,
                  alarmListener.getDisplayName(), groupListener.getGroup().getName(),
                  groupListener.getGroup().hashCode());
         }
         logAssert(message);
      }

   }

   /**
    * Check that there is an expected number of transitions stored in the alarm DB
    *
    * @param expectedTransitionNumber the expected number of transition
    */
   public List<AlarmBaseInterface> assertTransitionNumberInAlarmDB(int expectedTransitionNumber) {
      // Counts every alarm written through DBActionsFactory so far, one per stored transition.
      int storedAlarmSize = DBActionsFactory.getWrittenAlarms().size();

      Boolean success = (storedAlarmSize == expectedTransitionNumber);

      if (!success) {
         String message = String
               .format(F_UNEXPECTED_NUMBER_OF_TRANSITION_IN_THE_ALARM_DB_EXPECTED_X_ACTUAL_X, expectedTransitionNumber,
                     storedAlarmSize);
         logAssert(message);

      }

      // The written alarms are fetched again and returned whatever the outcome, for example to
      // pass to displayDBAlarmsHistory.
      return DBActionsFactory.getWrittenAlarms();

   }

   /**
    * Check that the number of transitions stored in the alarm DB is within an expected range
    *
    * @param expectedMinTransitionNumber the min expected number of transition
    * @param expectedMaxTransitionNumber the max expected number of transition
    */
   public List<AlarmBaseInterface> assertTransitionNumberInAlarmDB(int expectedMinTransitionNumber,
         int expectedMaxTransitionNumber) {
      int storedAlarmSize = DBActionsFactory.getWrittenAlarms().size();

      // Both bounds are inclusive: a range of [3, 5] accepts 3, 4 or 5 stored transitions.
      Boolean success = storedAlarmSize <= expectedMaxTransitionNumber
            && storedAlarmSize >= expectedMinTransitionNumber;

      if (!success) {
         String message = String.format(F_UNEXPECTED_NUMBER_OF_TRANSITION_IN_THE_ALARM_DB_RANGE_X_X_ACTUAL_X,
               expectedMinTransitionNumber, expectedMaxTransitionNumber, storedAlarmSize);
         logAssert(message);

      }

      // Fetched again and returned whatever the outcome of the range check.
      return DBActionsFactory.getWrittenAlarms();

   }

   /***********************
    * GROUP LISTENER CREATION
    **********************/

   /**
    * Allow to create and to assign a problemAlarmListener to a scenario using the associated group type
    *
    * @param triggerId The group trigger Id
    * @param groupName The group name
    * @param scenario
    *
    * @return The created listener
    *
    */
   protected static final ProblemAlarmListener createAndAssignProblemAlarmListenerUsingTriggerId(String triggerId,
         String groupName, Scenario scenario) {
      // Builds the user text fragment handed to the listener: trigger "T1" and group "G" give
      // "<trigger>T1</trigger><group>G</group>". The listener is added to the scenario's session
      // and is not removed here.
      String userTextFragment = String.format(USER_TEXT_FORMAT, triggerId, groupName);
      ProblemAlarmListener listener = new ProblemAlarmListener(userTextFragment);
      scenario.getSession().addEventListener(listener);
      return listener;
   }

   /**
    * Allow to create and to assign a problemAlarmListener to a scenario using the associated group creation trigger
    * type
    *
    * @param triggerId The group trigger Id
    * @param problemName The problem name
    * @param problemEntity The problem entity
    * @param scenario
    *
    * @return The created listener
    *
    */
   protected static final ProblemAlarmListener createAndAssignProblemAlarmListenerUsingTriggerId(String triggerId,
         String problemName, String problemEntity, Scenario scenario) {
      // Problem name "P" and entity "E" give the group name "<p>P</p><e>E</e>", which is then
      // wrapped with the trigger.
      String groupName = String.format("<p>%s</p><e>%s</e>", problemName, problemEntity);

      return createAndAssignProblemAlarmListenerUsingTriggerId(triggerId, groupName, scenario);
   }

   /**
    * Allow to create and to assign a problemAlarmListener to a scenario using the associated group type
    *
    * @param groupName
    * @param scenario
    *
    * @return The created listener
    *
    */
   protected static final ProblemAlarmListener createAndAssignProblemAlarmListener(String groupName,
         Scenario scenario) {
      // Group "G" gives the fragment "<group>G</group>", with no trigger part.
      String userTextFragment = String.format(GROUP_FORMAT, groupName);
      ProblemAlarmListener listener = new ProblemAlarmListener(userTextFragment);
      scenario.getSession().addEventListener(listener);
      return listener;
   }

   /**
    * Allow to create and to assign a problemAlarmListener to a scenario using the problem name and entity of the
    * group
    *
    * @param problemName
    * @param problemEntity
    * @param scenario
    *
    * @return The created listener
    *
    */
   protected static final ProblemAlarmListener createAndAssignProblemAlarmListener(String problemName,
         String problemEntity, Scenario scenario) {
      // Problem name "P" and entity "E" give the group name "<p>P</p><e>E</e>".
      String groupName = String.format("<p>%s</p><e>%s</e>", problemName, problemEntity);

      return createAndAssignProblemAlarmListener(groupName, scenario);
   }

   /**
    * Allow to create and to assign a serviceAlarmListener to a scenario using the associated propagation group type
    *
    * @param propagationGroupName the Propagation Group name
    * @param scenario
    *
    * @return The created listener
    *
    */
   protected static final ServiceAlarmListener createAndAssignServiceAlarmListener(String propagationGroupName,
         Scenario scenario) {
      // Propagation group "G" gives the fragment "<propagationGroup>G</propagationGroup>".
      String userTextFragment = String.format(PROPAGATION_GROUP_FORMAT, propagationGroupName);
      ServiceAlarmListener listener = new ServiceAlarmListener(userTextFragment);
      scenario.getSession().addEventListener(listener);
      return listener;
   }

   /**
    * Allow to create and to assign a serviceAlarmListener to a scenario using the propagation name and entity
    *
    * @param propagationName
    * @param propagationEntity
    * @param scenario
    *
    * @return The created listener
    *
    */

   protected static final ServiceAlarmListener createAndAssignServiceAlarmListener(String propagationName,
         String propagationEntity, Scenario scenario) {
      // Name "P" and entity "E" give the propagation group name "<p>P</p><e>E</e>".
      String propagationGroupName = String.format("<p>%s</p><e>%s</e>", propagationName,
            propagationEntity);

      return createAndAssignServiceAlarmListener(propagationGroupName, scenario);
   }

   /*******************
    * UTIL
    *******************/

   public StringBuilder virtualTagToBasicBuffer(StringBuilder buffer, VirtualTag<?> virtualTag) {
      // Appends one line " - name = [value]" and returns the same buffer so calls can be chained.
      buffer.append(" - ");
      buffer.append(virtualTag.getName());
      buffer.append(" = [");
      buffer.append(virtualTag.getValue());
      buffer.append("]\n");
      return buffer;
   }

   /**
    * Logs every alarm written to the DB, each followed by a separator line.
    */
   protected void displayDBAlarmsHistory(List<AlarmBaseInterface> storedAlarms) {
      if (storedAlarms == null) {
         return;
      }
      // An empty list gets the header "No Stored Alarms"; a null list has already returned without
      // logging.
      StringBuffer sb = new StringBuffer((storedAlarms.size() > 0) ? "\n" : "No Stored Alarms");
      for (AlarmBaseInterface alarm : storedAlarms) {
         sb.append(alarm.toFormattedString());

         sb.append("======================================================");
         sb.append(System.lineSeparator());
      }
      logClosure("Alarm Updated in DB: " + storedAlarms.size() + "     " + System.lineSeparator() + sb.toString());
   }

   /**********************************************
    * UTIL ASSERTION
    *******************************************/

   protected void assertExpectedNumbers(String msg, Scenario checkScenario, int nbActions, int nbAlarms, int nbEvents) {
      // Swaps in checkScenario because assertActionNumber and the working-memory helpers read from
      // the current scenario; the previous one is put back at the end. A failing assertion throws
      // before that, leaving checkScenario current.
      Scenario currentScenario = getScenario();
      setScenario(checkScenario);

      assertActionNumber(nbActions);
      // Counts alarms and events in the working memory of checkScenario, not of the scenario
      // current before the call.
      Assert.assertEquals(msg + ": Bad Alarms Number for " + getScenario().getScenarioName(), nbAlarms,
            getAlarmsFromWorkingMemory().size());
      Assert.assertEquals(msg + ": Bad Events Number for " + getScenario().getScenarioName(), nbEvents,
            getEventsFromWorkingMemory().size());
      setScenario(currentScenario);
   }

   protected void assertPdNumbers(String msg, int nbGroups, int nbActions, int nbAlarms, int nbEvents) {
      Scenario currentScenario = getScenario();
      // Switches to the problem detection scenario for the counts below and restores the previous
      // scenario at the end, unless an assertion throws first.
      setScenario(pdScenario);
      Assert.assertEquals(msg + ": Bad Groups Number", nbGroups, getGroupsFromWorkingMemory().size());
      // A count of zero or less skips the action check entirely, so zero actions cannot be
      // asserted here.
      if (nbActions > 0) {
         assertActionNumber(nbActions);
      }
      Assert.assertEquals(msg + ": Bad Alarms Number", nbAlarms, getAlarmsFromWorkingMemory().size());
      Assert.assertEquals(msg + ": Bad Events Number", nbEvents, getEventsFromWorkingMemory().size());
      setScenario(currentScenario);
   }

   protected void assertTspNumbers(String msg, int nbGroups, int nbActions, int nbAlarms, int nbStates, int nbEvents) {
      Scenario currentScenario = getScenario();
      // Reads from tpScenario, which is set only when checkForwarderAndStartDBFlow found the
      // topology propagation scenario.
      setScenario(tpScenario);
      // Counts propagation groups rather than groups, since the topology propagation scenario
      // holds those.
      Assert.assertEquals(msg + ": Bad Propagation Groups Number", nbGroups, getPropagationGroupsFromWorkingMemory().size());
      // As in assertPdNumbers, nbActions of zero or less is not checked.
      if (nbActions > 0) {
         assertActionNumber(nbActions);
      }
      Assert.assertEquals(msg + ": Bad Alarms Number", nbAlarms, getAlarmsFromWorkingMemory().size());
      Assert.assertEquals(msg + ": Bad States Number", nbStates, getStatesFromWorkingMemory().size());
      Assert.assertEquals(msg + ": Bad Events Number", nbEvents, getEventsFromWorkingMemory().size());
      setScenario(currentScenario);
   }
}
