/*
 * Provides a fragment with no view of its own whose click handler ignores every click.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.view.View;

public class EmptyFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // XXX: DO NOTHING.
    }
}
