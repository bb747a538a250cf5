/*
 * Closes itself as soon as it is created, without showing any content.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
