// Stand-in for Google Play Games' SnapshotMetadata: what a committed save was stored with.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
    private final String description;

    public SnapshotMetadata(SnapshotMetadataChange change) {
        description = change.description;
    }
}
