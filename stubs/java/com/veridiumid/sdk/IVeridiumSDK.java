/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk;

import android.content.Intent;

import com.veridiumid.sdk.licensing.exception.LicenseException;

public interface IVeridiumSDK {
    /** The Intent of the capture component that the model's configuration registers for the first tag. */
    Intent export(String[] tags) throws LicenseException;
}
