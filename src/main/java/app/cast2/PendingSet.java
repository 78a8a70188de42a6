/*
 * Pairs one client handle with an insertion-ordered set of pending keys, which holds each key
 * once.
 */
package app.cast2;

import java.util.LinkedHashSet;

public final class PendingSet {
    public final client.ClientHandle client;
    public final LinkedHashSet pendingKeys = new LinkedHashSet();

    public PendingSet(client.ClientHandle clientHandle) {
        this.client = clientHandle;
    }
}
