package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception for a duplicate user Id; callers must catch or declare it.
 */
public class UserIdExistException extends Exception {

    // Parameterless Constructor
    public UserIdExistException() {
        super("The Id of the user already exist in the database!");
    }

    // Constructor that accepts a message
    public UserIdExistException(String message) {
        super(message);
    }
}
