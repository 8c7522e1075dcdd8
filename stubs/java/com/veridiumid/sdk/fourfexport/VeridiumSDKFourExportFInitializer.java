/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.fourfexport;

import com.veridiumid.sdk.IVeridiumSDKModuleInitializer;

/** The four-finger export module with its licence. */
public class VeridiumSDKFourExportFInitializer implements IVeridiumSDKModuleInitializer {
    private final String licence;

    public VeridiumSDKFourExportFInitializer(String licence) {
        this.licence = licence;
    }
}
