/*
 * After the app itself is updated, resets two cached preferences. If the stored OBB version no
 * longer matches the installed one, it flags the reference blending database for recreation. It
 * then rebuilds reference data and rewrites audio file extensions stored in the user's own
 * blendings. Replace events for other packages are ignored by comparing the intent's package data
 * with the app's own package name.
 */
package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.model.MyBlendingItemData;

import java.util.ArrayList;

public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent) {

        if (null == intent)
            return;

        boolean created = false;
        if ( 
             intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) &&
             intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
            // Resets the stored blending date to empty and the wallpaper choice to -1.
            Spreference.setString(context, Spreference.PREF_BLENDING_DATE, "");
            Spreference.setInt(context, Spreference.PREF_WALLPAPER, -1);    
            int ver_code = Spreference.getInt(context, Spreference.PREF_OBB_VERSION);
            ObbManager manager = new ObbManager(context);
            // A mismatch marks the blending item database as missing and passes created=true to
            // createReferenceDabaBase; matching versions pass false.
            if (ver_code != manager.getObbVerson()) {
                Spreference.setBoolean(context, Spreference.PREF_EXIST_BLENDING_ITEM_DB, false);
                created = true;
			}

			CommonUtils.createReferenceDabaBase(context, created);
            migrationMyBlendingDb (context);
        }
    }


    // Rewrites .mp3 / .ogg file names stored in my-blending items to .bc
    private void migrationMyBlendingDb (Context context) {
        // Skipped once the migration flag in preferences is true.
        if (Spreference.getBoolean(context, Spreference.PREF_MIGRATE_MYBLENDING_DB)) {
            return;
        }

        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();

        ArrayList<MyBlendingItemData> items = dbManager.getAllMyBlendingItems();
        if (items != null) {
            for (MyBlendingItemData data : items) {
                String item = data.getItem01();
                if (!TextUtils.isEmpty(item)) {
                    // replace changes every occurrence, so "rain.mp3" becomes "rain.bc" and
                    // "a.ogg" becomes "a.bc".
                    item = item.replace(".mp3", ".bc").replace(".ogg", ".bc");
                    data.setItem01(item);

                    // The checks are nested: item02 is converted only when item01 is non-empty,
                    // and item03 only when item02 is non-empty too.
                    item = data.getItem02();
                    if (!TextUtils.isEmpty(item)) {
                        item = item.replace(".mp3", ".bc").replace(".ogg", ".bc");
                        data.setItem02(item);

                        item = data.getItem03();
                        if (!TextUtils.isEmpty(item)) {
                            item = item.replace(".mp3", ".bc").replace(".ogg", ".bc");
                            data.setItem03(item);
                        }
                    }
                    // Items with an empty item01 are never written back.
                    dbManager.updateMyBlendingItem(data);
                }
            }
        }

        dbManager.close();
    }
}
