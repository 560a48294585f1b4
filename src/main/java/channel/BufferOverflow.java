/*
 * Policy that BufferedChannel applies when send meets a full buffer.
 */
package channel;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
