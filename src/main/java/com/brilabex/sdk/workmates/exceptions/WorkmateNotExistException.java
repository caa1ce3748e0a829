package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception for a missing workmate; callers must catch or declare it.
 */
public class WorkmateNotExistException extends Exception {

    // Parameterless Constructor
    public WorkmateNotExistException() {
        super("The workmate does not exist in the database!");
    }

    // Constructor that accepts a message
    public WorkmateNotExistException(String message) {
        super(message);
    }
}
