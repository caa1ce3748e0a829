package com.brilabex.sdk.api.exception;

/**
 * Exception is raised if GPS signal not available.
 */
public class GpsException extends GeneralException
{
    /**
     * Construct an instance of GpsException.
     *
     * @param code Optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public GpsException(int code, String message)
    {
        // Passes code and message through unchanged; this type adds no state of its own.
        super(code, message);
    }

    /**
     * Only delegates to the parent, so behaviour matches GeneralException; the code is returned
     * unchanged.
     */
    @Override
    public int getCode()
    {
        return super.getCode();
    }
}
