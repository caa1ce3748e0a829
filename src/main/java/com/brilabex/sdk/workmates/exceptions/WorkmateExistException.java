package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception for a workmate already stored; callers must catch or declare it.
 */
public class WorkmateExistException extends Exception {

    // Parameterless Constructor
    public WorkmateExistException() {
        super("The workmate already exist in the database!");
    }

    // Constructor that accepts a message
    public WorkmateExistException(String message) {
        super(message);
    }
}
