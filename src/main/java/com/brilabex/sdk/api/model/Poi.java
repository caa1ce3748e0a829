package com.brilabex.sdk.api.model;

/**
 * Poi as the engine's POI and option calls pass it; it carries no Java-side fields.
 */
public class Poi
{
}
