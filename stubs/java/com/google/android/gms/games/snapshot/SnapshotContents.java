// Stand-in for Play Games v1's SnapshotContents.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException { return data.clone(); }

    /**
     * Always succeeds, storing a copy of the bytes.
     */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
