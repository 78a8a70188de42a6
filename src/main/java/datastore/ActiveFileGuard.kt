package datastore

import java.io.File

/**
 * Makes sure that multiple active DataStores aren't active for the same file and registers the
 * file as active. If multiple active DataStores are active for the same file this will throw an
 * exception. Returns the File corresponding to the DataStore.
 */
class ActiveFileGuard(val store: SingleProcessDataStore<Any>) : () -> File {
    override fun invoke(): File {
        val file = store.storageFile()
        val canonicalPath = file.absolutePath

        // The check and the add share one lock on the shared set, so two stores racing on the same
        // path cannot both pass the check.
        synchronized(SingleProcessDataStore.lock) {
            // check throws IllegalStateException, and nothing here removes the path, so a repeat
            // call for one file fails.
            check(!SingleProcessDataStore.activeFiles.contains(canonicalPath)) {
                "There are multiple DataStores active for the same file: $file. You should " +
                        "either maintain your DataStore as a singleton or confirm that there is " +
                        "no two DataStore's active on the same file (by confirming that the scope" +
                        " is cancelled)."
            }
            SingleProcessDataStore.activeFiles.add(canonicalPath)
        }

        return file
    }
}
