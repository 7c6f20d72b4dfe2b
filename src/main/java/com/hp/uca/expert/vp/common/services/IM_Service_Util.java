package com.hp.uca.expert.vp.common.services;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.config.EventProcessingMode;
import com.hp.uca.expert.rulesession.AlarmFact;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Contains all utility tools shared among all Incident Management SSF
 **/
public class IM_Service_Util {
	
	private static final Logger LOG = LoggerFactory.getLogger(IM_Service_Util.class);
	
	public static final String DOUBLE_STRING_FORMAT = " [%s][%s] ";
	public static final String TRIPLE_STRING_FORMAT = " [%s][%s][%s] ";

	private IM_Service_Util() {}
	
	public static  String extractSubString(String stringToSplit, String begin, String end) {
		if (LOG.isTraceEnabled()) {LogHelper.enter(LOG, "extractSubString()");}
		String extracted = null;
		
		// begin and end are regular expressions for split, though the end check uses a literal
		// contains. Only the text between the first and second match of begin is searched. So
		// "x<a>y" with "<" and ">" gives "a", while "x<b<c>" gives null. The result is null when
		// either delimiter is missing, and a null input throws.
		String t[] = stringToSplit.split(begin);
		
		if(t.length >= 2 && t[1].contains(end)) {
			t = t[1].split(end);
			if(t.length >= 1) {
				extracted= t[0]; 
			}
		}
		
		if (LOG.isTraceEnabled()) {LogHelper.exit(LOG, "extractSubString()", extracted);}
		return extracted;
	}
	
	public static Object retrieveBeanFromContextXml(Scenario scenario, String beanName) {
		return scenario.getVPApplicationContext().getBean(beanName);
	}
	
	/**
	 * Resolves a resource name to a file, through the context class loader first.
	 * @param resourceName
	 * @return the resolved file
	 */
	public static File fileFromResourceName(String resourceName) {
		if (LOG.isTraceEnabled()) {LogHelper.enter(LOG, "fileFromResourceName(String)", resourceName);}
		File toReturn = null;
		
	    //use the ClassLoader to find the file URL.
	    String resourceFiltered = resourceName.replace('\\', '/');
	    // Backslashes become slashes first, since class loader resource names use '/'. A resource
	    // inside a jar has a non-file URI, which new File rejects, so the fallback below is used.
	    URL resourceUrl = Thread.currentThread().getContextClassLoader().getResource(resourceFiltered);
	    URI uri = null;
	    if (resourceUrl != null) {
		    try {
			    uri = resourceUrl.toURI();
				toReturn = new File(uri);
			} catch (URISyntaxException | IllegalArgumentException e1) {
			    LogHelper.logErrorDebug(LOG, "getResource from Classloader problem, file: " + uri, e1);
			}
	    }
		//try direct access if nothing was found
		if(toReturn==null) {
		    // This path is relative to the working directory. The result is never null, but the
		    // file may not exist.
		    toReturn = new File(resourceFiltered);
		}
		
		if (LOG.isTraceEnabled()) {LogHelper.exit(LOG, "fileFromResourceName(String)", toReturn.getAbsolutePath());}
		return toReturn;
	}

	
	/**
	 * Computes the health percentage of a VP scenario configuration element.
	 * @param failed the number of failed element in the group
	 * @param total the number of element in the group
	 * @return a number between 0 and 100
	 */
	public static final Double computePercentage(long failed, long total) {
		// This also covers a total of zero, so there is no division by zero. Example: 1 failed of
		// 4 gives 100 - 25 = 75.
		if(failed >= total) {
			return 0D;
		}
		
		// percent = 100 - (f * 100 / t)
		return 100D - ( 100L * failed / new Double(total))  ;
	}
	
	public static Alarm getAlarmFromWM(final Scenario scenario, final Alarm alarm) {
		if(alarm != null) {
			return getAlarmFromWM(scenario, alarm.getIdentifier());
		}
		return null;
	}

	/**
	 * The lookup happens only in CLOUD mode; otherwise an error is logged and null is returned.
	 * The scenario must be a ScenarioImpl, or the cast fails.
	 */
	public static Alarm getAlarmFromWM(final Scenario scenario, final String alarmIdentifier) {
		if(alarmIdentifier != null) {
			final EventProcessingMode processingMode = ((ScenarioImpl)scenario).getScenarioPolicies().getProcessingMode();
			if(processingMode != EventProcessingMode.CLOUD) {
				LOG.error("Calling IM_Service_Util.getAlarmFromWM() while scenario is in {} mode !!!", processingMode);
			} else {
				final AlarmFact sourceFact = scenario.getSession().findAlarmInMap(alarmIdentifier);
				if(sourceFact != null) {
					return sourceFact.getAlarm();
				}
			}
		}
		return null;
	}


	
	
}
