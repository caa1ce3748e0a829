/*
 * Base for result callbacks; the package-private constructor keeps direct subclasses inside this
 * package.
 */
package com.brilabex.sdk.api.callback;

public abstract class SdkCallbackBase
{
	SdkCallbackBase() {}

	abstract void triggerCallback(String data);
}
