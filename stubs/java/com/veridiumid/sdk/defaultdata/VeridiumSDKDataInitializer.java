/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.defaultdata;

import com.veridiumid.sdk.IVeridiumSDKModuleInitializer;

/** The default data module. */
public class VeridiumSDKDataInitializer implements IVeridiumSDKModuleInitializer {
}
