/*
 * Declares the receive side: peek takes no argument, while receive takes a continuation.
 */
package channel;

import continuation.Continuation;

public interface ReceiveChannel {
    Object peek();
    Object receive(Continuation continuation);
}
