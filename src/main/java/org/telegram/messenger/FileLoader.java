/*
 * Maps message documents to files under the app's private Documents directory. getPathToMessage
 * prefers the path a message was sent from and otherwise falls back to getPathToAttach, which
 * names the file after the document. loadFile only checks that file and logs when it is absent.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.io.File;

/** Where the files of messages are kept on the device. */
public class FileLoader {

    private static volatile FileLoader instance;

    public static FileLoader getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (FileLoader.class) {
                if (instance == null) {
                    instance = new FileLoader();
                }
            }
        }
        return instance;
    }

    public static File getDirectory() {
        File dir = new File(ApplicationLoader.applicationContext.getFilesDir(), "Documents");
        // Runs on every lookup so the directory exists before a file is placed in it; the result
        // is not checked.
        dir.mkdirs();
        return dir;
    }

    public static File getPathToAttach(TLRPC.Document document) {
        // A document without a file name is named by its id; for example, id 42 becomes 42.mp4.
        String name = document.file_name != null ? document.file_name : document.id + ".mp4";
        return new File(getDirectory(), name);
    }

    /** The file of a message: the one it was sent from, else the downloaded copy of its document. */
    public static File getPathToMessage(TLRPC.Message message) {
        if (message == null) {
            return new File("");
        }
        if (message.attachPath != null && message.attachPath.length() > 0) {
            File f = new File(message.attachPath);
            // An attachPath that no longer exists falls through to the document's copy.
            if (f.exists()) {
                return f;
            }
        }
        if (message.media != null && message.media.document != null) {
            return getPathToAttach(message.media.document);
        }
        return new File("");
    }

    /**
     * Asks for the document's file. Documents of this device's messages are already on it; downloading one
     * from the messenger's server is not available here, so a missing file is only logged.
     */
    public void loadFile(TLRPC.Document document, boolean force, boolean cacheOnly) {
        if (document != null && !getPathToAttach(document).exists()) {
            FileLog.e("FileLoader", "document " + document.id + " is not on this device");
        }
    }
}
