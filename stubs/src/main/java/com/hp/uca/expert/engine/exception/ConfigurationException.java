// Stand-in for the engine configuration error (UCA Expert engine): checked exception.
package com.hp.uca.expert.engine.exception;

/** Raised when a value pack or scenario configuration is invalid. */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
