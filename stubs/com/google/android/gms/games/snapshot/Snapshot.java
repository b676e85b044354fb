// Stand-in for Google Play Games' Snapshot: one saved game, opened by SnapshotsClient.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
