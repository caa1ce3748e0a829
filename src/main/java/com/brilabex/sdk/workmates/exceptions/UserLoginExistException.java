package com.brilabex.sdk.workmates.exceptions;

/**
 * Checked exception for a duplicate login name; callers must catch or declare it.
 */
public class UserLoginExistException extends Exception {

    // Parameterless Constructor
    public UserLoginExistException() {
        super("The login name of the user already exist in the database!");
    }

    // Constructor that accepts a message
    public UserLoginExistException(String message) {
        super(message);
    }
}
