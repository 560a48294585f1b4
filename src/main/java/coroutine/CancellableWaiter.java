/*
 * Wraps the continuation that RendezvousChannel queues for a waiting receiver. resume passes the
 * element straight on, on the sender's thread and inside the channel lock.
 */
package coroutine;

import continuation.Continuation;

/**
 * A receiver waiting on a channel; resumed with the element it receives.
 */
public final class CancellableWaiter {
    private final Continuation continuation;

    public CancellableWaiter(Continuation continuation) {
        this.continuation = continuation;
    }

    public void resume(Object value) {
        continuation.resume(value);
    }
}
