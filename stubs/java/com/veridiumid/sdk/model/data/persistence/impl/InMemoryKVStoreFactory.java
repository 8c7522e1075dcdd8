/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.data.persistence.impl;

import com.veridiumid.sdk.model.data.persistence.IKVStore;

import java.util.concurrent.ConcurrentHashMap;

/** Stores that live in memory only. */
public class InMemoryKVStoreFactory implements IKVStore.Factory {
    @Override
    public IKVStore create(String name) {
        final ConcurrentHashMap<String, byte[]> values = new ConcurrentHashMap<>();
        return new IKVStore() {
            public void put(String key, byte[] value) {
                values.put(key, value);
            }

            public byte[] get(String key) {
                return values.get(key);
            }
        };
    }
}
