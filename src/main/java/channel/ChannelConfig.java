/*
 * Shared sentinels and a factory holder for channels. SUSPENDED and CLOSED are plain objects, so
 * results must be tested with == rather than equals.
 */
package channel;

/**
 * A channel: sending and receiving side in one.
 * send returns Boolean.TRUE when the element was handed over or buffered, Boolean.FALSE when the
 * overflow policy dropped it, SUSPENDED when it waits in line and CLOSED when it was refused.
 * receive returns the next element, or SUSPENDED when its continuation waits for the next send.
 */
public interface ChannelConfig extends SendChannel, ReceiveChannel {
    Object SUSPENDED = new Object();
    Object CLOSED = new Object();
    Factory factory = new Factory();

    final class Factory {
        public int defaultCapacity() {
            // ChannelFactoryTest sends 64 elements to a capacity -2 channel before one suspends.
            return 64;
        }
    }
}
