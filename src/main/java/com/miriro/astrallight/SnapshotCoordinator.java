package com.miriro.astrallight;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

/** One place through which opened snapshots are closed. */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private SnapshotCoordinator() {
    }

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /** Closes the snapshot without saving its contents. */
    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        return snapshotsClient.discardAndClose(snapshot);
    }
}
