package com.firebase.client;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the Firebase realtime database client: the remote database can't be reached here.
 * A ref answers from a local values file (Java properties) named by the system property
 * {@value #VALUES_FILE_PROPERTY}, keyed by the ref's path without its leading slash.
 */
public class Firebase {

    public static final String VALUES_FILE_PROPERTY = "firebase.values";

    private final String key;

    public Firebase(String url) {
        String path = Uri.parse(url).getPath();
        key = path == null ? "" : path.replaceFirst("^/", "");
    }

    /** Answers once, on the main thread, with the stored value; a missing file or key gives null. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final String value = key.isEmpty() ? null : load().getProperty(key);
        // Answers once per call, while the real client keeps the listener and calls it on every
        // change.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }

    /** The stored values don't change here, so this answers as addValueEventListener does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        addValueEventListener(listener);
    }

    private static Properties load() {
        Properties values = new Properties();
        String file = System.getProperty(VALUES_FILE_PROPERTY);
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                values.clear();
            }
        }
        return values;
    }
}
