package stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sample expansion file: zips the sounds in stubs/obb/ into
 * <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, where the app looks
 * for its OBB.
 */
public class SampleObb {
    public static final File SOUNDS = new File(System.getProperty("sample.obb.dir", "stubs/obb"));

    public static File install(Context context) throws IOException, PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        try {
            for (File sound : SOUNDS.listFiles()) {
                zip.putNextEntry(new ZipEntry(sound.getName()));
                Files.copy(sound.toPath(), zip);
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
        return obb;
    }
}
