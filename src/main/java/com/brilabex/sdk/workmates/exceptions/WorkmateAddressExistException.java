/*
 * Checked exception for a workmate address already stored; one constructor gives a fixed message,
 * the other takes the caller's.
 */
package com.brilabex.sdk.workmates.exceptions;

public class WorkmateAddressExistException extends Exception {

    // Parameterless Constructor
    public WorkmateAddressExistException() {
        super("The address for the workmate already exist in the database!");
    }

    // Constructor that accepts a message
    public WorkmateAddressExistException(String message) {
        super(message);
    }
}
