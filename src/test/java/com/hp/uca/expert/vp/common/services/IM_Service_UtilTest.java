package com.hp.uca.expert.vp.common.services;

import static com.hp.uca.expert.vp.common.services.IM_Service_Util.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.config.EventProcessingMode;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.TestProblem;

import java.io.File;

import org.junit.Test;

public class IM_Service_UtilTest {

    /** An alarm marked for refresh is updated in working memory, where a CLOUD scenario finds it. */
    @Test
    public void markForRefreshThenFindInWorkingMemory() {
        ScenarioImpl scenario = TestProblem.newScenario("pd");
        // Working memory is only searched in CLOUD mode; without it the lookup below gives null.
        scenario.getScenarioPolicies().setProcessingMode(EventProcessingMode.CLOUD);
        Alarm alarm = new Alarm("a1");
        Group group = new Group("g");
        // Marking for refresh puts the alarm into working memory with NEED_REFRESH and
        // MASTER_OF_GROUP set in its vars.
        ImServiceRefresh.markForRefresh(alarm, scenario, group);
        // The lookup uses a separate Alarm with the same identifier and must return the instance
        // held in working memory.
        Alarm found = getAlarmFromWM(scenario, new Alarm("a1"));
        assertSame(alarm, found);
        assertEquals(Boolean.TRUE, found.getVar().get(ImServiceRefresh.NEED_REFRESH));
        assertSame(group, found.getVar().get(ImServiceRefresh.MASTER_OF_GROUP));
    }

    /** Working memory is only searched in CLOUD mode and for a known, non-null alarm. */
    @Test
    public void getAlarmFromWMBranches() {
        ScenarioImpl scenario = TestProblem.newScenario("pd");
        scenario.inject(new Alarm("a1"));
        // The alarm is injected, yet it is not found before CLOUD mode is set.
        assertNull(getAlarmFromWM(scenario, "a1"));
        scenario.getScenarioPolicies().setProcessingMode(EventProcessingMode.CLOUD);
        assertNotNull(getAlarmFromWM(scenario, "a1"));
        assertNull(getAlarmFromWM(scenario, "a2"));
        assertNull(getAlarmFromWM(scenario, (Alarm) null));
        assertNull(getAlarmFromWM(scenario, (String) null));
    }

    /** The first text between the tags is extracted; null when a tag is missing. */
    @Test
    public void extractSubStringCases() {
        // Only the first tagged text is returned; later pairs are ignored.
        assertEquals("v", extractSubString("x<a>v</a>y<a>w</a>", "<a>", "</a>"));
        assertEquals("v", extractSubString("<a>v</a>", "<a>", "</a>"));
        // A missing opening tag or a missing closing tag both give null.
        assertNull(extractSubString("x v</a>", "<a>", "</a>"));
        assertNull(extractSubString("x<a>v", "<a>", "</a>"));
    }

    /** Health is 100 less the failed share, and 0 when all fail. */
    @Test
    public void computePercentageCases() {
        // 1 failed out of 4 is 25 percent, so 100 - 25 = 75; more failures than items still gives
        // 0, never a negative value.
        assertEquals(75D, computePercentage(1, 4), 1e-9);
        assertEquals(100D, computePercentage(0, 3), 1e-9);
        assertEquals(0D, computePercentage(4, 4), 1e-9);
        assertEquals(0D, computePercentage(5, 4), 1e-9);
    }

    /** A class-path resource resolves to its file, else the name is taken as a path with '/' separators. */
    @Test
    public void fileFromResourceNameAndBean() {
        // Backslashes are turned into '/'; a class-path hit gives an absolute existing file, a
        // miss gives the name as a relative path.
        File file = fileFromResourceName("com\\hp\\uca\\expert\\vp\\common\\services\\IM_Service_Util.class");
        assertTrue(file.isAbsolute() && file.exists());
        assertEquals(new File("no/such.xml"), fileFromResourceName("no\\such.xml"));
        ScenarioImpl scenario = TestProblem.newScenario("pd");
        assertTrue(retrieveBeanFromContextXml(scenario, "jdbcAlarmForwarder") instanceof JDBCAlarmForwarder);
    }
}
