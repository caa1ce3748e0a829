package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception for a duplicate workmate Id; callers must catch or declare it.
 */
public class WorkmateIdExistException extends Exception {

    // Parameterless Constructor
    public WorkmateIdExistException() {
        super("The Id of the workmate already exist in the database!");
    }

    // Constructor that accepts a message
    public WorkmateIdExistException(String message) {
        super(message);
    }
}
