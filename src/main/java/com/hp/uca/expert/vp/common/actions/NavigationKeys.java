package com.hp.uca.expert.vp.common.actions;

import com.hp.uca.expert.vp.im.config.StringItem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the navigation key configured for the alarms that we are creating for the target system.
 * The navigation key is read from the {@code navigationKey} string parameter.
 */
public abstract class NavigationKeys extends ActionsFactory {

	private static final Logger LOG = LoggerFactory.getLogger(NavigationKeys.class);
	
	/** Empty string */
	protected static final String EMPTY_STRING = "";	
	
	/** Keyword for "navigationKey" parameter */
	public static final String NAVIGATION_KEY_KEYWORD = "navigationKey";
	
	/** Default value for navigationKey field */
	public static final String DEFAULT_NAVIGATION_KEY = "pb";


	/** Attribute holding value for navigation   */
	private String navigationKey = DEFAULT_NAVIGATION_KEY;

	//------------------------------------------------------------------
	// CONFIGURATOR IMPLEMENTATION
	//------------------------------------------------------------------


	@Override
	public void computeStrings() {
		// Parent strings are read first. If navigationKey is given more than once, the last item
		// wins, and without it the default "pb" stays. Every item needs a non-null key, or equals
		// throws.
		super.computeStrings();
		if (getStrings() != null && getStrings().getString() != null) {
			List<StringItem> strings = getStrings().getString();
			for (StringItem s : strings) {
				if (s.getKey().equals(NAVIGATION_KEY_KEYWORD)) {
					setNavigationKey(s.getValue());
					// Trace
					if(LOG.isDebugEnabled())
					{
						LOG.debug("Setting navigationKey="+this.navigationKey);				
					}
				}
			}
		}
	}
	
	public String getNavigationKey() {
		return this.navigationKey;
	}
	
	/**
	 * The value is not checked, so a null or empty configured value replaces the default as is.
	 */
	public void setNavigationKey(String navigationKey) {
		this.navigationKey = navigationKey;
	}

}// end of class NavigationKeys
