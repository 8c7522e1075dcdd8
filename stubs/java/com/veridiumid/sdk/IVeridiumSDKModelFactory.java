/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk;

public interface IVeridiumSDKModelFactory {
    IVeridiumSDKModel createModel(String tag);
}
