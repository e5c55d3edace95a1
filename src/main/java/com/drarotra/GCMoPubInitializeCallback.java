package com.drarotra;

/**
 * The callback class used to notify that MoPub is initialized 
 */
public interface GCMoPubInitializeCallback {

	/**
	 * Called when MoPub has finished initializing; it passes no status or arguments.
	 */
	public void onInitialized();
}
