// Stand-in for Firebase Storage's StorageReference: a path under <files dir>/storage/ where
// uploads are kept as plain files.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return upload(uri, null);
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(null, bytes);
    }

    /**
     * Unlike Firebase Storage, which uploads to the cloud in the background, this stub writes a
     * local file on the calling thread and finishes the task before returning.
     */
    private UploadTask upload(Uri uri, byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Context context = FirebaseApp.getInstance().getApplicationContext();
        File file = new File(context.getFilesDir(), "storage/" + path);
        try {
            file.getParentFile().mkdirs();
            if (bytes != null) {
                Files.write(file.toPath(), bytes);
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }
}
