// Stand-in for the SDK's in-app store (a billing service): it binds to no billing service, so there is none to stop.
package com.brilabex.aura.feature.store;

public class LowStoreFeature {
	public void stopService() {}
}
