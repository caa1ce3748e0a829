package com.brilabex.aura.feature.http;

/**
 * Thrown to a running request when its results are no longer wanted.
 */
public class RequestCancelledException extends Exception {
}
