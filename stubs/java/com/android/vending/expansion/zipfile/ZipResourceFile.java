package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK expansion zip library's ZipResourceFile (not on any registry): opens an
 * expansion file that is a zip and hands out its entries, with java.util.zip.
 */
public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    /** The entry as a stream, null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }

    /** The entry as a file descriptor over an unpacked copy, null when there is no such entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        try {
            InputStream in = getInputStream(assetPath);
            if (in == null) {
                return null;
            }
            File copy = File.createTempFile("zipresource", null);
            copy.deleteOnExit();
            FileOutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return new AssetFileDescriptor(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, copy.length());
        } catch (IOException e) {
            return null;
        }
    }
}
