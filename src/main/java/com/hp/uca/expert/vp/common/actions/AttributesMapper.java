package com.hp.uca.expert.vp.common.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps the internal attribute names of the alarms to the attribute names of the target system.
 */
public class AttributesMapper {

	/** external attribute name by internal attribute name */
	private final Map<String, String> externalAttributes = new HashMap<String, String>();

	/**
	 * Maps an internal attribute name to an external one, replacing any previous mapping.
	 */
	public void addAttribute(String internalName, String externalName) {
		externalAttributes.put(internalName, externalName);
	}

	/**
	 * @return the external name of the attribute, or the internal name itself when it is not mapped
	 */
	public String getExternalAttribute(String internalName) {
		String externalName = externalAttributes.get(internalName);
		// Unmapped names pass through unchanged; for example, "site" with no mapping stays "site".
		return (externalName != null) ? externalName : internalName;
	}

	/**
	 * @return the internal name mapped to this external name, or the external name itself when none is
	 */
	public String getInternalAttribute(String externalName) {
		// Linear scan over a HashMap. When two internal names map to the same external name, which
		// one is returned depends on iteration order.
		for (Map.Entry<String, String> mapping : externalAttributes.entrySet()) {
			if (mapping.getValue().equals(externalName)) {
				return mapping.getKey();
			}
		}
		return externalName;
	}
}
