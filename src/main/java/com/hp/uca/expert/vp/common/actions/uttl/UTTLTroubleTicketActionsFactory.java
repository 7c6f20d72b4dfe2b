package com.hp.uca.expert.vp.common.actions.uttl;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.troubleticket.UttlAlarm;
import com.hp.uca.expert.vp.common.actions.TroubleTicketActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.common.services.IM_Service_InternalAlarm;
import com.hp.uca.expert.vp.common.services.IM_Service_TroubleTicket;
import com.hp.uca.expert.vp.im.config.StringItem;
import com.hp.uca.expert.x733alarm.CustomField;
import com.hp.uca.expert.x733alarm.CustomFields;
import com.hp.uca.mediation.action.client.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <u>UTTL Trouble Ticket Actions Factory class</u>.<br />
 * Builds the UTTL trouble ticket commands (create, associate, dissociate, close),
 * adds the configured user id and user input to each of them, and registers
 * the matching callback of {@link UTTLTroubleTicketActionsFactoryCallbacks}.
 *
 */
public class UTTLTroubleTicketActionsFactory extends TroubleTicketActionsFactory 
implements SupportedTroubleTicketActions {
	
	private static final Logger LOG = LoggerFactory.getLogger(UTTLTroubleTicketActionsFactory.class);

	/** Configurable user keyword string */
	public static final String USERID_KEYWORD = "UserId";
    /** Configurable default user keyword string */
	public static final String USERID_DEFAULT = "uttl";
    /** Configurable input keyword string */
	public static final String USERINPUT_KEYWORD = "UserInput";
    /** Configurable default input keyword string */
	public static final String USERINPUT_DEFAULT = "input";
	
    /**
     * Default synchronization key: the alarm identifier field.
     */
	public static final String DEFAULT_SYNCHRONIZATION_KEY = "identifier";

	/** Synchronization key */
	@Override
	public String getDefaultSynchronizationKey() {
		return DEFAULT_SYNCHRONIZATION_KEY;
	}
	
	/** 
	 * The configured user id. 
	 */
    private String userId = USERID_DEFAULT; 
    /** 
     * The configured user input. 
     */
    private String userInput = USERINPUT_DEFAULT;
	
	/**
	 * Builds the trouble ticket creation command from the problem or propagation data.
	 * No synchronization key is provided for this command; a callback is registered
	 * to handle the reply.
	 */
	@Override
	public Action createTroubleTicket(Action action,
			Scenario scenario, GroupBase group, 
			CommonActionInterface problemOrPropagation, Alarm referenceAlarm,
			List<Alarm> alarmsToAssociate) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, String.format(
					"createTroubleTicket(alarm = %s, alarmsToAssociate = %s, group = %s, context = %s)",
					referenceAlarm.getIdentifier(), alarmsToAssociate, group.getName(),  problemOrPropagation.getContextName()));
		}

		getUMBActionReferences();
		
		// Every command carries userId and userInput. They are read when the command is built, so
		// values loaded by computeStrings apply only to commands built after it runs.
		setUsers(action);
				
		action.addCommand("summary", problemOrPropagation.calculateTTSummary(group, referenceAlarm));
		action.addCommand("description", problemOrPropagation.calculateTTDescription(group, referenceAlarm));
		action.addCommand("location", problemOrPropagation.calculateTTLocation(group, referenceAlarm));
		action.addCommand("faultyEntity", 
				problemOrPropagation.calculateTTFaultyEntity(group, referenceAlarm));
		
		// priority, impactedEntities and groupInfos go into user data, while the other fields are
		// command entries. Keep each key in the map it is in.
		action.addUserData("priority", problemOrPropagation.calculateTTPriority(group, referenceAlarm));
		action.addCommand("customerId", 
				problemOrPropagation.calculateTTCustomerId(group, referenceAlarm));
		
		action.addUserData("impactedEntities",
				problemOrPropagation.calculateTTImpactedEntities(group, referenceAlarm));
		action.addUserData("groupInfos", 
				problemOrPropagation.calculateTTGroupInfos(group, referenceAlarm));		

        // The associated alarms come first in list order, followed by the selected alarm. The
        // LinkedHashSet in asUttlAlarms keeps that order.
        List<Alarm> relatedAlarm = new ArrayList<Alarm>();
        relatedAlarm.addAll(alarmsToAssociate);
        relatedAlarm.add(getSelectedAlarm(group));
        action.addUserData("relatedAlarms", asUttlAlarms(relatedAlarm));
        
		// The callback method is passed by name as a string, so renaming or changing the
		// parameters of that method in UTTLTroubleTicketActionsFactoryCallbacks is not caught by
		// the compiler; the arguments after the name must keep this order.
		createAndSetCallback(action, scenario, UTTLTroubleTicketActionsFactoryCallbacks.class, 
				"createTroubleTicketCallback",
				scenario, problemOrPropagation, action, referenceAlarm, group, alarmsToAssociate);

		// Create has no ticket identifier yet, so a fixed placeholder key is set after the
		// callback. The other commands leave the key untouched here.
		action.setSynchronizationKey("No Synchronization Key");

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "createTroubleTicket()", String.valueOf(action.getActionId()));
		}
		return action;
	}

	/**
	 * Sets the users inputs.
	 * @param action The trouble ticket command.
	 */
	private void setUsers(Action action) {
		action.addCommand("userId", getUserId());
		action.addCommand("userInput", getUserInput());
	}

	/**
	 * Builds the command associating the given alarms to an existing trouble ticket.
	 */
	@Override
	public Action associateTroubleTicket(Action action, Scenario scenario,
			GroupBase group, CommonActionInterface problemOrPropagation,
			List<Alarm> alarmsToAssociate, String troubleTicketIdentifer) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, String.format(
					"associateTroubleTicket(trouble ticket = %s, alarmsToAssociate = %s, group = %s, context = %s)",
					troubleTicketIdentifer, alarmsToAssociate, group.getName(), problemOrPropagation.getContextName()));
		}
		
		setTTidAndUsers(action, troubleTicketIdentifer);
		
        action.addUserData("relatedAlarmsAdd", asUttlAlarms(alarmsToAssociate));
        
		createAndSetCallback(action, scenario, UTTLTroubleTicketActionsFactoryCallbacks.class, 
		        "associateTroubleTicketCallback",
				scenario, problemOrPropagation, action, alarmsToAssociate, troubleTicketIdentifer, group);
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "associateTroubleTicket()", String.valueOf(action.getActionId()));
		}
		return action;
	}

	/**
	 * Builds the command dissociating the given alarms from an existing trouble ticket.
	 */
	@Override
	public Action dissociateTroubleTicket(Action action, Scenario scenario,
			GroupBase group, CommonActionInterface problemOrPropagation,
			List<Alarm> alarmsToDissociate, String troubleTicketIdentifer) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, String.format(
					"dissociateTroubleTicket(trouble ticket = %s, alarmsToDissociate = %s, group = %s, context = %s)",
					troubleTicketIdentifer, alarmsToDissociate, group.getName(), problemOrPropagation.getContextName()));
		}

		setTTidAndUsers(action, troubleTicketIdentifer);
		
        action.addUserData("relatedAlarmsRemove", asUttlAlarms(alarmsToDissociate));
	    
        createAndSetCallback(action, scenario, UTTLTroubleTicketActionsFactoryCallbacks.class, 
                "dissociateTroubleTicketCallback",
				scenario, problemOrPropagation, action, alarmsToDissociate, troubleTicketIdentifer, group);

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "dissociateTroubleTicket()", String.valueOf(action.getActionId()));
		}
		return action;
	}

	/**
	 * Builds the command closing an existing trouble ticket.
	 */
	@Override
	public Action closeTroubleTicket(Action action, Scenario scenario,
			GroupBase group, CommonActionInterface problemOrPropagation,
			String troubleTicketIdentifer) throws Exception {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, String.format(
					"closeTroubleTicket(trouble ticket = %s, group = %s, context = %s)",
					troubleTicketIdentifer, group.getName(), problemOrPropagation.getContextName()));
		}
		
        setTTidAndUsers(action, troubleTicketIdentifer);

		createAndSetCallback(action, scenario, UTTLTroubleTicketActionsFactoryCallbacks.class, 
                "closeTroubleTicketCallback",
				scenario, problemOrPropagation, action, troubleTicketIdentifer, group);
		
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "closeTroubleTicket()", String.valueOf(action.getActionId()));
		}
		return action;
	}

    /**
     * Sets the trouble ticket identifier and the users inputs.
     * @param action The trouble ticket command.
     * @param troubleTicketIdentifer The trouble ticket identifier.
     */
    private void setTTidAndUsers(Action action, String troubleTicketIdentifer) {
        // The ticket identifier is added only to associate, dissociate and close; create has no
        // identifier entry.
        action.addCommand("identifier", troubleTicketIdentifer);
        setUsers(action);
    }

    /**
     * @return the configured user id.
     */
    public String getUserId() {
        return userId;
    }
    /**
     * @return the configured user input.
     */
    public String getUserInput() {
        return userInput;
    }
    
	@Override
	public void computeStrings() {
		// Keys are matched case-sensitively and unknown keys are ignored. When a key repeats, the
		// last value wins. If there is no strings list, or a key is absent, the defaults uttl and
		// input are kept.
		if ((getStrings() != null) && (getStrings().getString() != null) ) {
			List<StringItem> strings = getStrings().getString();
			for (StringItem stringItem : strings) {
				if (stringItem.getKey().equals(USERID_KEYWORD)) { 
					userId = stringItem.getValue();
				} else if (stringItem.getKey().equals(USERINPUT_KEYWORD)) {
					userInput = stringItem.getValue();
				}
			}
		}
	}
    /**
     * Rebuilds the related alarms as {@link UttlAlarm}.
     * @return the appropriate alarms.
     */
    public static LinkedHashSet<UttlAlarm> asUttlAlarms(List<Alarm> alarmsToAssociate) {
        LinkedHashSet<UttlAlarm> relatedAlarms = new LinkedHashSet<UttlAlarm>();
        for (Alarm alarmToAssociate : alarmsToAssociate) {
            // Alarms failing isPublicNotNull are dropped, so the set can be smaller than the list
            // or empty.
            if (IM_Service_InternalAlarm.isPublicNotNull(alarmToAssociate)) {
                relatedAlarms.add(asUttlAlarm(alarmToAssociate));
            }
        }
        return relatedAlarms;
    }

    /**
     * Converts an alarm into a {@link UttlAlarm} carrying its custom fields.
     * @param alarm the alarm to convert.
     * @return the converted alarm.
     */
    private static UttlAlarm asUttlAlarm(Alarm alarm) {
        UttlAlarm uttlAlarm = new UttlAlarm(IM_Service_TroubleTicket.computeRelatedAlarm(alarm));
        uttlAlarm.setCustomFields(asCustomFieldsMap(alarm.getCustomFields()));
        return uttlAlarm;
    }

    /**
     * Builds a name-to-value map; a repeated field name keeps the last value, and the HashMap does
     * not keep field order.
     */
    private static Map<String, String> asCustomFieldsMap(CustomFields customFields) {
        Map<String, String> map = new HashMap<>();
        for (CustomField customField : customFields.getCustomField()) {
            map.put(customField.getName(), customField.getValue());
        }
        return map;
    }


}
