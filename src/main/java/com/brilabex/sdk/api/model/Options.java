package com.brilabex.sdk.api.model;

/**
 * Application options as the engine passes them; it carries no Java-side fields.
 */
public class Options
{
}
