/*
 * Wraps one StorageProvider.ProviderCallback, stored under the empty Callback interface type.
 */
package app.config;

import storage.StorageProvider;

public final class StorageHolder{
	public final Callback callback;
	
	public StorageHolder(StorageProvider.ProviderCallback callback) {
		this.callback = callback;
	}
	
	public static interface Callback
	{		
	}
	
}
