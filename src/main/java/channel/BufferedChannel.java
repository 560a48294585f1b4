/*
 * Changes only the full-buffer step of RendezvousChannel's send, which runs while the channel's
 * lock is held.
 */
package channel;

import callback.UndeliveredHandler;

/**
 * A RendezvousChannel whose full buffer follows the given overflow policy.
 */
public class BufferedChannel extends RendezvousChannel {
    private final BufferOverflow overflow;

    public BufferedChannel(int capacity, BufferOverflow overflow, UndeliveredHandler handler) {
        super(capacity, handler);
        this.overflow = overflow;
    }

    @Override
    Object onFull(Object element) {
        if (overflow == BufferOverflow.SUSPEND) {
            return super.onFull(element);
        }
        if (overflow == BufferOverflow.DROP_OLDEST) {
            // With capacity 2 holding 1 and 2, sending 3 hands 1 to the handler and leaves 2 and
            // 3.
            drop(buffer.poll());
            buffer.add(element);
            return Boolean.TRUE;
        }
        // DROP_LATEST hands the new element itself to the handler and reports FALSE.
        drop(element);
        return Boolean.FALSE;
    }
}
