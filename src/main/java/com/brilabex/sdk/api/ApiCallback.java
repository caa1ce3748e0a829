package com.brilabex.sdk.api;

/**
 * Receives the events of the navigation engine.
 */
public interface ApiCallback
{
	/**
	 * Called for each engine event; msg tells which event, data carries its text.
	 */
	void onEvent(int msg, String data);
}
