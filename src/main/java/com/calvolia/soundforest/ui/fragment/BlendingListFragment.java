/*
 * Builds the list adapter from the parcelable list in the arguments when the view is created, and
 * updateList swaps the data later. onViewCreated removes the divider and the cache colour hint
 * once the ListFragment's list view exists.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.ui.view.adapter.BlendingListAdapter;

import java.util.ArrayList;

/**
 * List of the sounds in a blend, one BlendingListView row each with its own volume bar. The list
 * comes in the arguments under "extra_bundle".
 */
public class BlendingListFragment extends ListFragment {

    public BlendingListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays an empty list only when there are no arguments at all; with arguments, whatever is
        // under the key is used as is.
        ArrayList<BlendingItemData> list = new ArrayList<BlendingItemData>();
        Bundle args = getArguments();
        if (args != null) {
            list = args.getParcelableArrayList(Sconfig.BUNDLE_data);
        }
        setListAdapter(new BlendingListAdapter(inflater.getContext(), list));
        // The parent builds the standard list view, and the adapter set above is attached to it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getListView needs the view returned by onCreateView, so this styling waits until here.
        getListView().setDivider(null);
        getListView().setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Works only after onCreateView has set the adapter; before that getListAdapter is null.
     */
    public void updateList(ArrayList<BlendingItemData> list) {
        ((BlendingListAdapter) getListAdapter()).setListArray(list);
    }
}
