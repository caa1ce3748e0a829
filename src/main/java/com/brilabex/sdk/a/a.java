package com.brilabex.sdk.a;

/**
 * Short name of the service callback interface; IRemoteServiceCallback holds it, and a.a_2 is its
 * receiving side.
 */
public interface a extends IRemoteServiceCallback
{
	abstract class a_2 extends IRemoteServiceCallback.Stub implements a
	{
	}
}
