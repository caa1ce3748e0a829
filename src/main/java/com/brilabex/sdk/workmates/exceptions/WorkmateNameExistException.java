/*
 * Checked exception for a workmate name already stored; one constructor gives a fixed message, the
 * other takes the caller's.
 */
package com.brilabex.sdk.workmates.exceptions;

public class WorkmateNameExistException extends Exception {

    // Parameterless Constructor
    public WorkmateNameExistException() {
        super("The name of the workmate already exist in the database!");
    }

    // Constructor that accepts a message
    public WorkmateNameExistException(String message) {
        super(message);
    }
}
