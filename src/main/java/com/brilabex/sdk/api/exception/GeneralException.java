package com.brilabex.sdk.api.exception;

/**
 * Business exception is parent exception class for all exceptions
 */
public class GeneralException extends Exception
{
    /**
     * Set once in the constructor and never changed, so the code read by a handler is the one the
     * thrower passed.
     */
    private int mCode;

    /**
     * Construct an instance of GeneralException.
     *
     * @param code optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public GeneralException(int code, String message)
    {
        super(message);
        // Any int is accepted, including zero; no value is reserved to mean "no code".
        mCode = code;
    }

    /**
     * @return Optional error code.
     */
    public int getCode()
    {
        return mCode;
    }
}
