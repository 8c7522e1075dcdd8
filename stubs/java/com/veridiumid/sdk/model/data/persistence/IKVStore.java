/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.data.persistence;

public interface IKVStore {
    void put(String key, byte[] value);

    byte[] get(String key);

    interface Factory {
        IKVStore create(String name);
    }
}
