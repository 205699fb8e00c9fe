package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The video file being recorded: opened, written to frame by frame, and closed. */
public class FileUtils {

    /**
     * There is one stream for the whole process, so only one video file is open at a time.
     */
    private static BufferedOutputStream outputStream;

    /** Opens a new file at path for the stream; false when it can't be created. */
    public static synchronized boolean createfile(String path) {
        // Any file still open is closed first, so a new recording never leaves the old one open.
        releaseFile();
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes nothing when no file is open. A failed write is printed and recording carries on.
     */
    public static synchronized void putFileStream(byte[] data) {
        if (outputStream != null) {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void releaseFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // It is cleared even when close fails, so the stream is never closed twice.
            outputStream = null;
        }
    }
}
