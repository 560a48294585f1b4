/*
 * Declares sending an element and closing with a cause, which returns a boolean.
 */
package channel;

public interface SendChannel {
    boolean close(Throwable cause);
    Object send(Object element);
}
