/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.fourf;

import com.veridiumid.sdk.IVeridiumModuleInitializer;

/** The four-finger capture module. */
public class VeridiumFourFInitializer implements IVeridiumModuleInitializer {
}
