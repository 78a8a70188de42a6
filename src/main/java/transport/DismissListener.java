package transport;

/**
 * Handed to a WhisperLinkTransport when it is made; the callers here pass none.
 */
public interface DismissListener {
}
