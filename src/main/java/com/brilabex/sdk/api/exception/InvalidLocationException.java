package com.brilabex.sdk.api.exception;

/**
 *  Business exception is raised if invalid location point is specified.
 */
public class InvalidLocationException extends GeneralException
{
    /**
     * Construct an instance of InvalidLocationException.
     *
     * @param code Optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public InvalidLocationException(int code, String message)
    {
        // Catch blocks for this type also catch InvalidNameException, so order more specific
        // catches first.
        super(code, message);
    }

    /**
     * Plain delegation; subclasses such as InvalidNameException rely on this returning the
     * constructor's code unchanged.
     */
    @Override
    public int getCode()
    {
        return super.getCode();
    }
}
