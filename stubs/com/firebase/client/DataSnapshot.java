package com.firebase.client;

/** Stand-in for the Firebase client's snapshot: one value read from the local values file. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
