package com.brilabex.sdk.api.exception;

/**
 *  Business exception is raised if
 *  NaviApiRoute.navigate is called and it's route is not finished
 *  @see NaviApiRoute#navigate(Route)
 *  @see NaviApiRoute#Load(String, int)
 */
public class NavigationException extends GeneralException
{
    /**
     * Construct an instance of NavigationException.
     *
     * @param code Optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public NavigationException(int code, String message)
    {
        // Carries whatever code the thrower supplies; the constructor does not check that it
        // relates to the route state.
        super(code, message);
    }

    /**
     * Delegates to GeneralException, so the code is exactly the value given at construction.
     */
    @Override
    public int getCode()
    {
        return super.getCode();
    }
}
