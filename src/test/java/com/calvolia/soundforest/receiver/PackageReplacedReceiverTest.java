/*
 * Checks that an app update arriving with an expansion version newer than the stored one empties
 * the blending catalogue, keeps the weather table, and renames the sounds in saved blendings to
 * .bc names. The test first mounts the sample expansion and idles the main looper so that setup
 * finishes. It then rewinds the stored version and saves an old-style blending before delivering
 * the package-replaced broadcast. A second initObb afterwards refills the catalogue and records
 * the new version.
 */
package com.calvolia.soundforest.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.model.MyBlendingItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SampleObb;

/** J29: the app updated. */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewExpansionVersionRebuildsTheCatalogueAndMigratesNames() throws Exception {
        SampleObb.install(app);
        new ObbManager(app).initObb();
        shadowOf(Looper.getMainLooper()).idle();
        // Rewinding the stored version to 0 makes the mounted expansion newer than the one last
        // recorded, and every assertion below depends on that difference.
        Spreference.setInt(app, "obb_version", 0);
        DatabaseManager db = new DatabaseManager(app).open();
        MyBlendingItemData old = new MyBlendingItemData();
        // The .mp3 and .ogg names are the old form that the migration must rewrite, and the third
        // sound slot is left empty.
        old.setData("mine", "stream.mp3", "cafe.ogg", "", 5, 5, 0);
        db.insertMyBlendingItem(old);

        new PackageReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + app.getPackageName())));

        // After the broadcast the catalogue flag is cleared and the blending table is emptied,
        // while all 48 weather rows stay in place.
        assertFalse(Spreference.getBoolean(app, "exist_blending_item_db"));
        assertEquals(0, db.getCount(DatabaseManager.TBL_BLENDING_ITEMS));
        assertEquals(48, db.getCount(DatabaseManager.TBL_WEATHER_ITEMS));
        MyBlendingItemData migrated = db.getMyBendingItemByName("mine");
        assertEquals("stream.bc", migrated.getItem01());
        assertEquals("cafe.bc", migrated.getItem02());

        // A fresh initObb rebuilds the catalogue from the expansion, which restores the 8 items
        // and stores version 1.
        new ObbManager(app).initObb();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, db.getCount(DatabaseManager.TBL_BLENDING_ITEMS));
        assertEquals(1, Spreference.getInt(app, "obb_version"));
        db.close();
    }
}
