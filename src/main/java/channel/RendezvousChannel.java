/*
 * Every public method locks on the channel object. send hands an element straight to the oldest
 * waiting receiver, otherwise buffers it, otherwise calls onFull. receive first pulls one waiting
 * sender's element into the buffer, then takes the head or queues the continuation. For a
 * suspended sender this class keeps only the element.
 */
package channel;

import java.util.ArrayDeque;

import callback.UndeliveredHandler;
import continuation.Continuation;
import coroutine.CancellableWaiter;

/**
 * A FIFO channel of capacity slots (0: hand-over only) whose full buffer makes senders wait in line.
 */
public class RendezvousChannel implements ChannelConfig {
    /**
     * Package-private so that BufferedChannel can drop from it and append to it.
     */
    final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private final ArrayDeque<Object> waitingSenders = new ArrayDeque<>();
    private final ArrayDeque<CancellableWaiter> receivers = new ArrayDeque<>();
    private final int capacity;
    private final UndeliveredHandler handler;
    private boolean closed;

    public RendezvousChannel(int capacity, UndeliveredHandler handler) {
        this.capacity = capacity;
        this.handler = handler;
    }

    @Override
    public synchronized Object send(Object element) {
        if (closed) {
            drop(element);
            return CLOSED;
        }
        // Receivers are queued only while the buffer is empty, so a direct hand-over keeps FIFO
        // order. resume runs the continuation while this lock is still held.
        CancellableWaiter receiver = receivers.poll();
        if (receiver != null) {
            receiver.resume(element);
            return Boolean.TRUE;
        }
        // With capacity 0 this never holds, so every send without a waiting receiver goes to
        // onFull.
        if (buffer.size() < capacity) {
            buffer.add(element);
            return Boolean.TRUE;
        }
        return onFull(element);
    }

    /** Called by send when the buffer is full. */
    Object onFull(Object element) {
        // This queue has no bound. The element becomes receivable once later receive calls move it
        // into the buffer.
        waitingSenders.add(element);
        return SUSPENDED;
    }

    /**
     * Also used for sends refused after close. With a null handler the element is simply
     * discarded.
     */
    void drop(Object element) {
        if (handler != null) {
            handler.onUndelivered(element);
        }
    }

    @Override
    public synchronized Object receive(Continuation continuation) {
        // The first waiting sender moves in behind the buffer, keeping the order.
        if (!waitingSenders.isEmpty()) {
            // Example with capacity 2, a and b buffered and c waiting: the buffer briefly holds a,
            // b, c, and a is returned.
            buffer.add(waitingSenders.poll());
        }
        if (!buffer.isEmpty()) {
            return buffer.poll();
        }
        // Reached only with an empty buffer and no waiting sender.
        receivers.add(new CancellableWaiter(continuation));
        return SUSPENDED;
    }

    @Override
    public synchronized Object peek() {
        // Looks only at the buffer, so with capacity 0 a waiting sender's element is not seen and
        // the result is null.
        return buffer.peek();
    }

    @Override
    public synchronized boolean close(Throwable cause) {
        if (closed) {
            return false;
        }
        // Only send checks the flag, so receive keeps draining the buffer and waiting senders
        // after close. The cause is not stored.
        closed = true;
        return true;
    }
}
