/*
 * Callback through which a suspended caller is given the value it waited for.
 */
package continuation;

/**
 * A suspended caller, resumed with a value.
 */
public interface Continuation {
    void resume(Object value);
}
