// Stand-in for ML Kit (com.google.mlkit), which no registry here serves.
package com.google.mlkit.common.model;

/** A model that is downloaded before use, named by a key. */
public class RemoteModel {
    final String key;

    protected RemoteModel(String key) {
        this.key = key;
    }

    public String getModelName() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RemoteModel && ((RemoteModel) other).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
