// Stand-in for Play Games v1's Snapshot: a saved game opened for reading and writing.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;

    public Snapshot(String uniqueName, byte[] data, long lastModifiedTimestamp) {
        mMetadata = new SnapshotMetadata(uniqueName, lastModifiedTimestamp);
        mContents = new SnapshotContents(data);
    }

    /** This snapshot's name and contents, with the given time of change. */
    public Snapshot copy(long lastModifiedTimestamp) {
        return new Snapshot(mMetadata.getUniqueName(), mContents.data.clone(), lastModifiedTimestamp);
    }

    public SnapshotMetadata getMetadata() { return mMetadata; }

    public SnapshotContents getSnapshotContents() { return mContents; }
}
