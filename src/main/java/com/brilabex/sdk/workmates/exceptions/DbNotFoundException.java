package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception, so callers must catch or declare it; the default message names two causes.
 */
public class DbNotFoundException extends Exception {

    // Parameterless Constructor
    public DbNotFoundException() {
        super("Drive is not running or database missing");
    }

    // Constructor that accepts a message
    public DbNotFoundException(String message) {
        super(message);
    }

}
