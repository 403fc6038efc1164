/*
 * A checked exception that carries only a message, so callers must catch it or declare it.
 */
package app.util.apk;

/**
 * The APK has no APK Signing Block (v2 scheme), or the block is malformed, so no channel can be
 * read from it.
 */
public class SignatureBlockException extends Exception {
    public SignatureBlockException(String message) {
        super(message);
    }
}
