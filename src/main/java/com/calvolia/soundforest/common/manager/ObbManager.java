/*
 * Handles the app's main OBB expansion file through StorageManager: it builds the path from the
 * package name and version code, mounts it with the key from resources, and reports whether it
 * exists or is mounted. Once the file is mounted, or was already, importCatalogue loads two CSV
 * assets into the database, guarded by a preference flag that is set only after both are read.
 * getFilePath resolves a name inside the mounted image. Every path comes from getObbFilePath, so a
 * new version code points to a different file.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Mounts the main expansion file (<external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb)
 * and, once it is mounted, imports the sound catalogue and the therapy presets from assets into the
 * database when exist_blending_item_db is not yet set.
 */
public class ObbManager {
	private static final String LOGTAG = "ObbManager";
	private static final String CATALOGUE_FILE = "blending_items.csv";
	private static final String THERAPY_FILE = "therapy_items.csv";

	private Context context;

	public ObbManager(Context context) {
		this.context = context;
	}

	public boolean isObbfileExist() {
		return new File(getObbFilePath(context)).exists();
	}

	public void initObb() {
		StorageManager storageManager = getStorageManager(context);
		String obbPath = getObbFilePath(context);
		// Already mounted, as after an earlier mount: no listener would fire, so the import runs
		// now.
		if (storageManager.isObbMounted(obbPath)) {
			importCatalogue();
			return;
		}
		// Mounting is asynchronous; the import waits for the listener, which treats an
		// already-mounted report like success.
		storageManager.mountObb(obbPath, context.getString(R.string.obb_key), new OnObbStateChangeListener() {
			@Override
			public void onObbStateChange(String path, int state) {
				Slog.i(LOGTAG, "onObbStateChange: " + path + ", " + state);
				if (state == MOUNTED || state == ERROR_ALREADY_MOUNTED) {
					importCatalogue();
				}
			}
		});
	}

	public boolean isObbMounted() {
		return getStorageManager(context).isObbMounted(getObbFilePath(context));
	}

	public void unmountObbFile() {
		String obbPath = getObbFilePath(context);
		StorageManager storageManager = getStorageManager(context);
		if (storageManager.isObbMounted(obbPath)) {
			// Forced unmount; the empty listener ignores the outcome.
			storageManager.unmountObb(obbPath, true, new OnObbStateChangeListener() {
			});
		}
	}

	/**
	 * The version in the name of the expansion file this build expects, or -1 when it is not there.
	 */
	public int getObbVerson() {
		return isObbfileExist() ? getVersionCode(context) : -1;
	}

	public static String getFilePath(Context context, String fileName) {
		// Meaningful only while the image is mounted; getMountedObbPath returns null otherwise.
		return getStorageManager(context).getMountedObbPath(getObbFilePath(context)) + "/" + fileName;
	}

	private static StorageManager getStorageManager(Context context) {
		return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	private static String getObbFilePath(Context context) {
		String packageName = context.getPackageName();
		// For package a.b at version code 12 this gives <storage>/Android/obb/a.b/main.12.a.b.obb.
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName
				+ "/main." + getVersionCode(context) + "." + packageName + ".obb";
	}

	/**
	 * blending_items.csv: uid, file_name, duration, genre, title_kr, title_en, weather, bio_phy,
	 * bio_emo, season, pref_volume, is_except, is_free. therapy_items.csv: name, three file names,
	 * three volumes. The first line of each is a header.
	 */
	private void importCatalogue() {
		// The flag stops the import after one full run; an IOException skips setting it, so a
		// later mount tries again.
		if (Spreference.getBoolean(context, Spreference.PREF_EXIST_BLENDING_ITEM_DB)) {
			return;
		}
		DatabaseManager dbManager = new DatabaseManager(context);
		dbManager.open();
		try {
			for (String[] f : readCsv(CATALOGUE_FILE)) {
				BlendingItemData item = new BlendingItemData();
				// Fields go to setData in an order that differs from the CSV columns: f[8] before
				// f[7] and f[12] before f[11]. A flag is true only for exactly "Y".
				item.setData(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), f[3], f[4], f[5],
						Integer.parseInt(f[6]), Integer.parseInt(f[8]), Integer.parseInt(f[7]),
						Integer.parseInt(f[9]), Integer.parseInt(f[10]), "Y".equals(f[12]), "Y".equals(f[11]));
				dbManager.insertBlendingItem(item);
			}
			for (String[] f : readCsv(THERAPY_FILE)) {
				MyBlendingItemData item = new MyBlendingItemData();
				item.setData(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]),
						Integer.parseInt(f[6]));
				dbManager.insertBlueBlendingItem(item);
			}
			Spreference.setBoolean(context, Spreference.PREF_EXIST_BLENDING_ITEM_DB, true);
			// Records the version code of the expansion file present, or -1 when there is none.
			Spreference.setInt(context, Spreference.PREF_OBB_VERSION, getObbVerson());
		} catch (IOException e) {
			Slog.e(LOGTAG, "importCatalogue: " + e);
		} finally {
			dbManager.close();
		}
	}

	private List<String[]> readCsv(String assetName) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
		try {
			// This first readLine takes the header row and discards it.
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// The -1 limit keeps trailing empty fields, so "a,,b," splits into four
					// fields; quoting is not handled, so no field can hold a comma.
					rows.add(line.split(",", -1));
				}
			}
		} finally {
			reader.close();
		}
		return rows;
	}
}
