// Stand-in for Play Games v1's SnapshotMetadata.
package com.google.android.gms.games.snapshot;

/**
 * Keeps only name and change time, unlike the real metadata interface.
 */
public class SnapshotMetadata {
    private final String mUniqueName;
    private final long mLastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        mUniqueName = uniqueName;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() { return mUniqueName; }

    public long getLastModifiedTimestamp() { return mLastModifiedTimestamp; }
}
