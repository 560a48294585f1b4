/*
 * Chooses a channel implementation from a requested capacity and overflow policy. A second entry
 * point fills in defaults from a bit mask before delegating, and BufferedChannel results fit the
 * RendezvousChannel variable because of the declared types.
 */
package channel;

import callback.UndeliveredHandler;

public abstract class ChannelFactory {
    // Capacity -2 selects the default capacity, -1 a conflated channel
    public static final ChannelConfig createChannel(int capacity, BufferOverflow bufferOverflow, UndeliveredHandler undeliveredHandler) {
        RendezvousChannel channel;
        if (capacity == -2) {
            return bufferOverflow == BufferOverflow.SUSPEND ? new RendezvousChannel(ChannelConfig.factory.defaultCapacity(), undeliveredHandler) : new BufferedChannel(1, bufferOverflow, undeliveredHandler);
        }
        // Capacity 0 gives a zero-capacity RendezvousChannel for SUSPEND and a one-slot
        // BufferedChannel for other policies. Integer.MAX_VALUE gives an unbounded
        // RendezvousChannel whatever the policy. Any other capacity gives a RendezvousChannel for
        // SUSPEND and a BufferedChannel otherwise.
        if (capacity != -1) {
            if (capacity != 0) {
                if (capacity != Integer.MAX_VALUE) {
                    return bufferOverflow == BufferOverflow.SUSPEND ? new RendezvousChannel(capacity, undeliveredHandler) : new BufferedChannel(capacity, bufferOverflow, undeliveredHandler);
                }
                channel = new RendezvousChannel(Integer.MAX_VALUE, undeliveredHandler);
            } else if (bufferOverflow == BufferOverflow.SUSPEND) {
                channel = new RendezvousChannel(0, undeliveredHandler);
            } else {
                return new BufferedChannel(1, bufferOverflow, undeliveredHandler);
            }
        } else if (bufferOverflow == BufferOverflow.SUSPEND) {
            // Conflated with SUSPEND becomes a one-slot buffer that drops the oldest element; any
            // other policy with conflated capacity is rejected.
            channel = new BufferedChannel(1, BufferOverflow.DROP_OLDEST, undeliveredHandler);
        } else {
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
        }
        return channel;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public static ChannelConfig createChannelDefaults(int capacity, BufferOverflow bufferOverflow, UndeliveredHandler undeliveredHandler, int defaultsMask, Object marker) {
        // For example, mask 3 with capacity 5 calls createChannel(0, SUSPEND, handler), which
        // builds a zero-capacity RendezvousChannel.
        return createChannel((defaultsMask & 1) != 0 ? 0 : capacity, (defaultsMask & 2) != 0 ? BufferOverflow.SUSPEND : bufferOverflow, (defaultsMask & 4) != 0 ? null : undeliveredHandler);
    }
}
