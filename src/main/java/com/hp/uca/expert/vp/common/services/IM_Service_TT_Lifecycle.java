/*
 * Applies lists of trouble ticket attribute changes to a TroubleTicket and records them in the
 * ticket's change history. updateTroubleTicketFields first tries to match each change to a known
 * attribute with a value of the expected type. If nothing matches, it falls back to a map of
 * String-valued custom fields. updateTroubleTicketChangeSets turns the same changes into
 * AttributeChange entries with string values. It appends them, stamped with the event time, to the
 * attribute-change set or the state-change set, chosen by the event's class. Every member is
 * static and no state is kept between calls.
 */
package com.hp.uca.expert.vp.common.services;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.internal.TimeStampedAttributeChangesImpl;
import com.hp.uca.expert.troubleticket.AbstractTroubleTicketChangeEvent;
import com.hp.uca.expert.troubleticket.ChangeOfAttribute;
import com.hp.uca.expert.troubleticket.TroubleTicket;
import com.hp.uca.expert.troubleticket.TroubleTicketAttributeChangeEvent;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.troubleticket.TroubleTicketStatus;
import com.hp.uca.expert.troubleticket.TroubleTicketStatusChangeEvent;
import com.hp.uca.expert.x733alarm.AttributeChange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Contains all trouble ticket manipulation tools shared among all Incident Management SSF
 **/
public class IM_Service_TT_Lifecycle {
	
	private static final Logger LOG = LoggerFactory.getLogger(IM_Service_TT_Lifecycle.class);
	
	private IM_Service_TT_Lifecycle() {}
	
	/*------------- Trouble ticket update service (code beginning) ---*/
	/**
	 * Updates trouble ticket attributes on trouble ticket creation/update
	 * @param ttToUpdate
	 */
	public static void updateTroubleTicketFields(final List<ChangeOfAttribute> attributeChanges, final TroubleTicket ttToUpdate) {
		if (LOG.isTraceEnabled()) {LogHelper.method(LOG, "updateTroubleTicketFields()");}

		// A null list applies nothing, and an empty list loops zero times; changes are applied in
		// list order, so a later change to the same attribute overwrites an earlier one.
		if (attributeChanges != null){
			for(final ChangeOfAttribute att: attributeChanges){
				// A change reaches the custom map only when no standard rule matched. For example,
				// "status" carrying a String fails the TroubleTicketStatus check and is stored as
				// custom field "status" instead. "summary" carrying an Integer fails both paths
				// and is dropped without any log.
				if(!updateStandardField(att, ttToUpdate)){
					updateCustomField(att, ttToUpdate);
				}
			}
		}
	}
		
	@SuppressWarnings("unchecked")
	private static final boolean updateStandardField(final ChangeOfAttribute attributeChange, final TroubleTicket ttToUpdate){
		if (LOG.isTraceEnabled()) {LogHelper.method(LOG, "updateStandardField()");}

		// Each branch needs both the exact name and the value's runtime type, so a null new value
		// fails instanceof and falls through. A null name would throw NullPointerException here.
		if (attributeChange.getName().equals("status") && (attributeChange.getNewValue() instanceof TroubleTicketStatus)) {
			ttToUpdate.setStatus((TroubleTicketStatus)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("acknowledgedTimestamp") && (attributeChange.getNewValue() instanceof Long)) {
			ttToUpdate.setAcknowledgedTimestamp((Long)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("canceledTimestamp") && (attributeChange.getNewValue() instanceof Long)) {
			ttToUpdate.setCanceledTimestamp((Long)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("resolvedTimestamp") && (attributeChange.getNewValue() instanceof Long)) {
			ttToUpdate.setResolvedTimestamp((Long)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("closedTimestamp") && (attributeChange.getNewValue() instanceof Long)) {
			ttToUpdate.setClosedTimestamp((Long)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("summary") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setSummary((String)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("description") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setDescription((String)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("location") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setLocation((String)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("faultyEntity") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setFaultyEntity((String)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("priority") && (attributeChange.getNewValue() instanceof TroubleTicketPriority)) {
			ttToUpdate.setPriority((TroubleTicketPriority)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("customerId") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setCustomerId((String)attributeChange.getNewValue());
		} else if (attributeChange.getName().equals("impactedEntities")) {
			// Unlike the other branches, this one has no type check: any value is converted to a
			// list of strings, and a null value yields an empty list, which clears the field
			// instead of skipping it.
			ttToUpdate.setImpactedEntities(deserializeListOrArrayToList(attributeChange.getNewValue()));
		} else if (attributeChange.getName().equals("relatedAlarms")) {
			ttToUpdate.setRelatedAlarms(deserializeListOrArrayToList(attributeChange.getNewValue()));
		} else if (attributeChange.getName().equals("assignedTo") && (attributeChange.getNewValue() instanceof String)) {
			ttToUpdate.setAssignedTo((String)attributeChange.getNewValue());
		} else if ((attributeChange.getName().equals("groupInfo") || attributeChange.getName().equals("groupInfos")) && (attributeChange.getNewValue() instanceof Set)) {
			ttToUpdate.setGroupInfo((Set)attributeChange.getNewValue());
		} else {
			// False tells updateTroubleTicketFields to try the custom-field path instead.
			return false;
		}
		return true;
	}
	
	private static final boolean updateCustomField(final ChangeOfAttribute attributeChange, final TroubleTicket ttToUpdate){
		if (LOG.isTraceEnabled()) {LogHelper.method(LOG, "updateCustomField()");}

		// Only String values are stored, so non-String values of unknown names are ignored; the
		// return value is not used by the caller.
		if (attributeChange.getNewValue() instanceof String) {
			// The map is created on first use, so tickets without custom fields keep a null map
			// until a String value arrives.
			if (ttToUpdate.getCustomFields() == null){
				ttToUpdate.setCustomFields(new HashMap<String, String>());
			}
			ttToUpdate.getCustomFields().put(attributeChange.getName(), (String)attributeChange.getNewValue());
			return true;
		}
		return false;
	}
	
	/*------------- Trouble ticket update service  (code end) ---*/
	
	
	/*------------- Trouble ticket creation & update service (code beginning) ---*/
	/**
	 * Updates trouble ticket change sets on trouble ticket creation/update
	 * @param tt
	 */
	public static void updateTroubleTicketChangeSets(final List<ChangeOfAttribute> attributeChanges, final AbstractTroubleTicketChangeEvent event, final TroubleTicket tt){
		if (LOG.isTraceEnabled()) {LogHelper.method(LOG, "updateTroubleTicketChangeSets()");}

	// A null list records nothing, and an event that is neither an attribute change nor a status
	// change is ignored.
	if (attributeChanges != null){
		if(event instanceof TroubleTicketAttributeChangeEvent){
			// The cast requires the ticket's existing change set to be a
			// TimeStampedAttributeChangesImpl, or a ClassCastException is thrown.
			TimeStampedAttributeChangesImpl timeStampedAttributeChanges = (TimeStampedAttributeChangesImpl) tt
					.getAttributeValueChanges();
			// The set is created and attached to the ticket on first use, so later calls append to
			// the same history.
			if (timeStampedAttributeChanges == null) {
				timeStampedAttributeChanges = new TimeStampedAttributeChangesImpl();
				tt.setAttributeValueChanges(timeStampedAttributeChanges);
			}
			// All changes from one call share the event's single timestamp as one batch.
			timeStampedAttributeChanges.add(asAttributeChanges(attributeChanges),
					event.getTimeInMilliseconds());
		} else if (event instanceof TroubleTicketStatusChangeEvent) {
			// Status-change events go to the state-change history, kept apart from ordinary
			// attribute changes.
			TimeStampedAttributeChangesImpl timeStampedAttributeChanges = (TimeStampedAttributeChangesImpl) tt
					.getStateChanges();
			if (timeStampedAttributeChanges == null) {
				timeStampedAttributeChanges = new TimeStampedAttributeChangesImpl();
				tt.setStateChanges(timeStampedAttributeChanges);
			}
			timeStampedAttributeChanges.add(asAttributeChanges(attributeChanges),
					event.getTimeInMilliseconds());
		}
		}
	}  
	
	

    private static List<AttributeChange> asAttributeChanges(
            List<ChangeOfAttribute> changeOfAttributes) {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("asAttributeChanges(): Enter [changeOfAttributes=%s]",
                    changeOfAttributes));

        List<AttributeChange> attributeChanges = new ArrayList<AttributeChange>();
        // The result has exactly one entry per input change, in input order; the list must be
        // non-null, which the caller ensures.
        for (ChangeOfAttribute changeOfAttribute : changeOfAttributes) {
            attributeChanges.add(asAttributeChange(changeOfAttribute));
        }
        
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("asAttributeChanges(): Exit [changeOfAttributes=%s]",
                    changeOfAttributes));
        
        return attributeChanges;
    }
    
    private static AttributeChange asAttributeChange(
            ChangeOfAttribute changeOfAttribute) {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("asAttributeChange(): Enter [changeOfAttribute=%s]",
                    changeOfAttribute));

        AttributeChange att = new AttributeChange();
        att.setName(changeOfAttribute.getName());

        // Null old or new values are left unset on the AttributeChange rather than converted to a
        // string.
        if(changeOfAttribute.getOldValue() != null) {
            att.setOldValue(deserializeListOrArrayToString(changeOfAttribute.getOldValue()));
        }
        if(changeOfAttribute.getNewValue() != null) {
            att.setNewValue(deserializeListOrArrayToString(changeOfAttribute.getNewValue()));
        }
        
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("asAttributeChange(): Exit [att=%s]", att));
        
        return att;
    }

    @SuppressWarnings("unchecked")
    private static List<String> deserializeListOrArrayToList(Serializable serial) {
        List<String> list = new ArrayList<String>();
        if (serial != null) {
            if (serial instanceof String[]) {
            	String[] array = (String[])serial;
            	for (String s : array) {
            		list.add(s);
            	}
            } else if (serial instanceof List) {
            	List<String> llist = (List<String>) serial;
            	for (String s : llist) {
            		list.add(s);
            	}
            } else {
            	list.add(serial.toString());
            }
        }
        return list;
    }
    
    @SuppressWarnings("unchecked")
    private static String deserializeListOrArrayToString(Serializable serial) {
        // Arrays and lists are rendered in ArrayList.toString() form, so a String[] of "a" and "b"
        // becomes "[a, b]"; any other value uses its own toString().
        String ret = "";
        List<String> list = new ArrayList<String>();
        if (serial != null) {
            if (serial instanceof String[]) {
            	String[] array = (String[])serial;
            	for (String s : array) {
            		list.add(s);
            	}
            	// Copying the array into a list first gives it the bracketed toString() form; an
            	// array's own toString() would not show its elements.
            	ret = list.toString();
            } else if (serial instanceof List) {
            	List<String> llist = (List<String>) serial;
            	for (String s : llist) {
            		list.add(s);
            	}
            	ret = list.toString();
            } else {
            	ret = serial.toString();
            }
        }
        return ret;
    }
	/*------------- Trouble ticket creation & update service  (code end) ---*/
}
