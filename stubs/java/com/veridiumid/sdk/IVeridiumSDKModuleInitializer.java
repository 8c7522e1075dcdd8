/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk;

/** A capture module registered with VeridiumSDK.init (model-factory form). */
public interface IVeridiumSDKModuleInitializer {
}
