/*
 * Collection helpers; asArrayList copies an array into a new modifiable ArrayList, returning an
 * empty list for null.
 */
package com.brilabex.sdk.api.util;

import java.util.ArrayList;
import java.util.Arrays;

public class Util
{
    private Util()
    {
    }

    public static <E> ArrayList<E> asArrayList(E[] array)
    {
        return (array != null) ? (new ArrayList<>(Arrays.asList(array))) : (new ArrayList<E>());
    }
}
