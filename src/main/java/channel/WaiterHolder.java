/*
 * Wraps one cancellable waiter in a final field and prints it as "WaiterEB(" followed by the
 * waiter.
 */
package channel;

import coroutine.CancellableWaiter;

final class WaiterHolder {
    public final CancellableWaiter waiter;

    public WaiterHolder(CancellableWaiter cancellableWaiter) {
        this.waiter = cancellableWaiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
