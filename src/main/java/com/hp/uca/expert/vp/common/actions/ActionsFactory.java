package com.hp.uca.expert.vp.common.actions;

import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.im.config.AttributesMapping;
import com.hp.uca.expert.vp.im.config.StringItem;

/**
 * This is the common superclass of the actions factories: it holds the attributes used to recognize the alarms
 * and the mapping of the attribute names to the target system.
 */
public abstract class ActionsFactory extends CommonFactory implements SupportedActions {

	/**
	 * Null until configured; getAttributeUsedForKeyPbAlarmCreation falls back to this value.
	 */
	private String attributeUsedForKeyDuringRecognition;

	private String attributeUsedForKeyPbAlarmCreation;

	private final AttributesMapper attributesMapper = new AttributesMapper();

	public String getAttributeUsedForKeyDuringRecognition() {
		return attributeUsedForKeyDuringRecognition;
	}

	public void setAttributeUsedForKeyDuringRecognition(String attributeUsedForKeyDuringRecognition) {
		this.attributeUsedForKeyDuringRecognition = attributeUsedForKeyDuringRecognition;
	}

	/**
	 * @return the attribute holding the key of a created problem alarm; the recognition attribute when none is configured
	 */
	public String getAttributeUsedForKeyPbAlarmCreation() {
		return (attributeUsedForKeyPbAlarmCreation != null) ? attributeUsedForKeyPbAlarmCreation
				: attributeUsedForKeyDuringRecognition;
	}

	public void setAttributeUsedForKeyPbAlarmCreation(String attributeUsedForKeyPbAlarmCreation) {
		this.attributeUsedForKeyPbAlarmCreation = attributeUsedForKeyPbAlarmCreation;
	}

	/**
	 * Adds the configured attribute mappings to the mapper, over the default ones.
	 */
	public void setAttributesMappings(AttributesMapping attributesMapping) {
		// A null mapping leaves the mapper as it is. Items with a key already mapped replace the
		// earlier external name, so the last one wins.
		if (attributesMapping != null) {
			for (StringItem item : attributesMapping.getAttribute()) {
				attributesMapper.addAttribute(item.getKey(), item.getValue());
			}
		}
	}

	public AttributesMapper getAttributesMapper() {
		return attributesMapper;
	}
}
