// Stand-in for Google Play Games' SnapshotContents: the bytes of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    // Fails once the snapshot has been committed or discarded.
    byte[] readFully() throws IOException;

    // False once the snapshot has been committed or discarded.
    boolean writeBytes(byte[] content);
}
