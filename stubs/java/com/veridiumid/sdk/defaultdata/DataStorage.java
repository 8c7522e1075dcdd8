/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.defaultdata;

import com.veridiumid.sdk.model.data.persistence.IKVStore;
import com.veridiumid.sdk.model.data.persistence.impl.InMemoryKVStoreFactory;

public class DataStorage {
    private static final IKVStore defaultStorage = new InMemoryKVStoreFactory().create("default");

    public static IKVStore getDefaultStorage() {
        return defaultStorage;
    }
}
