/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.biometrics.packaging;

public interface IBiometricFormats {
    enum TemplateFormat { FORMAT_JSON }
}
