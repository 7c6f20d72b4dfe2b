// Stand-in for the test retry mechanism (UCA Expert test material): polls a condition until true or timeout.
package com.hp.uca.expert.testmaterial;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Polls a condition every period until it is true or the timeout has elapsed. */
public class RetryMechanism {

    private static final Logger LOG = LoggerFactory.getLogger(RetryMechanism.class);

    private final long period;
    private final long timeout;

    public RetryMechanism(long period, long timeout) {
        this.period = period;
        this.timeout = timeout;
    }

    /** @return true as soon as the condition is true, false at timeout (a condition that throws counts as false) */
    public Boolean wait(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception e) {
                LOG.debug("Condition failed: {}", e.toString());
            }
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return false;
            }
            try {
                Thread.sleep(Math.max(1, Math.min(period, remaining)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
