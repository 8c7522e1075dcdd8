/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.biometrics.config;

import com.veridiumid.sdk.model.domain.MetaBiometricComponent;

public interface IConfiguration {
    MetaBiometricComponent[] detectComponents();
}
