/*
 * Checked exception for the secure storage code, carrying a message, a cause that may be null, and
 * an ErrorType naming the kind of failure.
 */
package com.zenvonix.faceoff.liveness.SecureStorage;

public class SecureStorageException extends Exception {

    public enum ErrorType {
        KEYSTORE_EXCEPTION,
        CRYPTO_EXCEPTION,
        KEYSTORE_NOT_SUPPORTED_EXCEPTION,
        INTERNAL_LIBRARY_EXCEPTION
    }
    public final ErrorType errorType;

    public SecureStorageException(String message, Throwable cause, ErrorType errorType) {
        super(message, cause);
        this.errorType = errorType;
    }

}
