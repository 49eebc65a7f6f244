package com.pgyersdk.update;

/**
 * Stand-in for the Pgyer update service's callback.
 */
public abstract class UpdateManagerListener {
	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();
}
