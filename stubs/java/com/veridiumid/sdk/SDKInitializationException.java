/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk;

public class SDKInitializationException extends Exception {
    public SDKInitializationException(String message) {
        super(message);
    }
}
