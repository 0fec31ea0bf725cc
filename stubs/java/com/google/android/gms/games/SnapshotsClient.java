// Stand-in for Play Games v1's SnapshotsClient: saved games in memory; what an opened snapshot is given counts
// only once it is committed.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private static final Map<String, Snapshot> sSaved = new HashMap<>();

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT"));
    }

    /**
     * conflictPolicy is ignored here because no conflict can arise; Play Games applies it when
     * saves conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        Snapshot saved = sSaved.get(fileName);
        if (saved == null && !createIfNotFound) return Tasks.forException(new FileNotFoundException(fileName));
        return Tasks.forResult(new DataOrConflict<>(saved == null ? new Snapshot(fileName, new byte[0], 0L) : saved.copy(saved.getMetadata().getLastModifiedTimestamp())));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        Snapshot committed = snapshot.copy(System.currentTimeMillis());
        sSaved.put(committed.getMetadata().getUniqueName(), committed);
        return Tasks.forResult(committed.getMetadata());
    }

    /** Closes an opened snapshot; what it was given is dropped, as each open hands out its own copy. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() { return mData; }
    }
}
