/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk;

import android.content.Context;

import com.veridiumid.sdk.model.biometrics.config.IConfiguration;
import com.veridiumid.sdk.model.data.persistence.IKVStore;

public interface IVeridiumSDKModel {
    Context getContext();

    String getTag();

    String getLicense();

    IConfiguration getConfiguration();

    IKVStore.Factory getStoreFactory();

    IKVStore openPersistence(String name);
}
