// Stand-in for the test-material error (UCA Expert test material): checked exception of test helpers.
package com.hp.uca.expert.testmaterial;

/** Raised by test helpers when what is checked cannot be found. */
public class TestException extends Exception {

    private static final long serialVersionUID = 1L;

    public TestException(String message) {
        super(message);
    }
}
