package stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for Android's OBB mounting (Robolectric's StorageManager never mounts): an OBB that is a
 * zip is "mounted" by unpacking it into a folder, which is then reported as its mount path. The
 * listener hears the result on the main looper, as on a device.
 */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    private static final Map<String, File> MOUNTS = new HashMap<String, File>();

    @Implementation
    protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
        // On a device an OBB is mounted as a filesystem image and the key decrypts an encrypted
        // one; here the key is ignored, only a zip mounts, and each mount unpacks into a fresh
        // temporary folder.
        int state;
        if (MOUNTS.containsKey(rawPath)) {
            state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
        } else {
            try {
                MOUNTS.put(rawPath, unzip(new File(rawPath)));
                state = OnObbStateChangeListener.MOUNTED;
            } catch (IOException e) {
                state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
            }
        }
        notify(listener, rawPath, state);
        return true;
    }

    @Implementation
    protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
        // The force flag is ignored, and the unpacked folder stays on disk after unmounting.
        boolean wasMounted = MOUNTS.remove(rawPath) != null;
        notify(listener, rawPath, wasMounted ? OnObbStateChangeListener.UNMOUNTED : OnObbStateChangeListener.ERROR_NOT_MOUNTED);
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return MOUNTS.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        File dir = MOUNTS.get(rawPath);
        return dir == null ? null : dir.getAbsolutePath();
    }

    private static void notify(final OnObbStateChangeListener listener, final String path, final int state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onObbStateChange(path, state);
            }
        });
    }

    private static File unzip(File obb) throws IOException {
        File dir = Files.createTempDirectory("obb").toFile();
        ZipFile zip = new ZipFile(obb);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                Files.copy(in, out.toPath());
                in.close();
            }
        } finally {
            zip.close();
        }
        return dir;
    }
}
