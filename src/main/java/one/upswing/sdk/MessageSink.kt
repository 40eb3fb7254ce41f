package one.upswing.sdk

/**
 * Minimal interface to accept string messages.
 */
public interface MessageSink {

    /**
     * Accept a message. The concrete behavior is implementation-defined.
     *
     * @param message The message to be handled.
     */
    public fun accept(message: String)
}
