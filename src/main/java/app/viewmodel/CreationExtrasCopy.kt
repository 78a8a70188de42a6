/*
 * Copies the entries of the given extras into the inherited map and reads them back by key,
 * returning null for absent keys.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasCopy : CreationExtras {
    constructor(initialExtras: CreationExtras = CreationExtras.Empty) : super() {
        // copies all entries of the given extras
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: CreationExtras.Key<T>): T? = map[key] as T?
}
