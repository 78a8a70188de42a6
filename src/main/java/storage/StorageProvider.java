package storage;

import app.config.StorageHolder;

/**
 * Storage of the authentication data of known devices.
 */
public interface StorageProvider {
    /**
     * Told about the stored data; StorageHolder keeps one.
     */
    interface ProviderCallback extends StorageHolder.Callback {
    }
}
