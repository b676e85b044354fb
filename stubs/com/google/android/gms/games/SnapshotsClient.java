// Stand-in for Google Play Games' SnapshotsClient: saved games kept on the device, one file
// per name under the app's files dir, so a save loads again in a later start. Only this
// device writes them, so an open never meets a conflict.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /**
     * conflictPolicy is not read here, unlike the library, which uses it to settle conflicting
     * saves; the result never holds a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, fileName);
        try {
            byte[] bytes;
            if (file.exists()) {
                bytes = Files.readAllBytes(file.toPath());
            } else if (createIfNotFound) {
                bytes = new byte[0];
            } else {
                throw new FileNotFoundException("No snapshot named " + fileName);
            }
            return new Task<>(new DataOrConflict<>(new OpenSnapshot(file, bytes), null), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        if (open.closed) {
            return new Task<>(null, new IllegalStateException("Snapshot already closed"));
        }
        open.closed = true;
        try {
            dir.mkdirs();
            Files.write(open.file.toPath(), open.bytes);
            // The metadata is made from the change alone, not read back from the stored save as
            // the library does.
            return new Task<>(new SnapshotMetadata(change), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    /**
     * Unlike the library, this only marks the snapshot closed; the file on disk is untouched.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        if (open.closed) {
            return new Task<>(null, new IllegalStateException("Snapshot already closed"));
        }
        open.closed = true;
        return new Task<>(null, null);
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }

        public T getData() {
            return data;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot conflictingSnapshot) {
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    // An opened save: its bytes in memory until committed to its file or discarded.
    private static class OpenSnapshot implements Snapshot, SnapshotContents {
        final File file;
        byte[] bytes;
        boolean closed;

        OpenSnapshot(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() throws IOException {
            if (closed) {
                throw new IOException("Snapshot already closed");
            }
            return bytes.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            if (closed) {
                return false;
            }
            bytes = content.clone();
            return true;
        }
    }
}
