package com.brilabex.sdk.api.exception;

/**
 * Business exception is raised if load route.
 */
public class LoadRouteException extends GeneralException
{
    /**
     * Construct an instance of LoadRouteException.
     *
     * @param code Optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public LoadRouteException(int code, String message)
    {
        // Code and message go straight to GeneralException; no validation is done on either.
        super(code, message);
    }

    /**
     * Returns the code passed at construction, with no mapping or default.
     */
    @Override
    public int getCode()
    {
        return super.getCode();
    }
}
