// Stand-in for Play Games v1's SnapshotMetadataChange: the stand-in keeps no description.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static class Builder {
        public Builder setDescription(String description) { return this; }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(); }
    }
}
