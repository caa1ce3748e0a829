package com.brilabex.sdk.api.exception;

/**
 * Business exception is raised if @link #InvalidLocationException
 * is raised and it's getCode is #NaviDefines.InvalidLocation.InvalidName
 */
public class InvalidNameException extends InvalidLocationException
{
    /**
     * Construct an instance of InvalidNameException.
     *
     * @param code Optional error code.
     * @param message Context-specific message that describes this exception.
     */
    public InvalidNameException(int code, String message)
    {
        // The code is stored as given; nothing here checks that it matches the invalid-name case
        // described above.
        super(code, message);
    }

    /**
     * Delegates up the chain to GeneralException without altering the code.
     */
    @Override
    public int getCode()
    {
        return super.getCode();
    }
}
