/*
 * Lists ProfileItemData rows taken from the fragment arguments through a ProfileListAdapter, in a
 * single or multiple choice mode also read from the arguments. In single mode a tap checks that
 * row, stores its id as the current profile in preferences and sets the activity result. In
 * multiple mode a tap goes to the adapter's setMultiChecked. In either mode, the host activity,
 * which must implement onListClickEventListener, then receives the position and the checked count.
 * The other public methods forward to the adapter, so they need onCreateView to have run.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.view.adapter.ProfileListAdapter;

import java.util.ArrayList;

public class ProfileListFragment extends ListFragment {
    Context context;
    /**
     * Set in onAttach from the host activity and called after every row click.
     */
    private onListClickEventListener listClickEventListener;
    private ArrayList<ProfileItemData> profileList;
    /**
     * setChoiceMode changes only this field, which onListItemClick reads; the adapter keeps the
     * mode it was built with.
     */
    private int CHOICE_MODE;

    public interface onListClickEventListener {
        void listClickEvent(int position, int checkedItemCounts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();

        // Any value other than multiple, including a missing key (read as 0), gives single.
        // getArguments() must not be null.
        if (Sconfig.LIST_CHOICE_MODE_MULTIPLE == getArguments().getInt(Sconfig.BUNDLE_listChoiceMode)) {
            CHOICE_MODE = Sconfig.LIST_CHOICE_MODE_MULTIPLE;
        } else {
            CHOICE_MODE = Sconfig.LIST_CHOICE_MODE_SINGLE;
        }
        profileList = getArguments().getParcelableArrayList(Sconfig.BUNDLE_data);
        ProfileListAdapter adapter = new ProfileListAdapter(context, profileList, CHOICE_MODE);
        setListAdapter(adapter);

        // ListFragment holds the adapter set above and attaches it once the default list view it
        // creates here exists.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the interface fails here with a
            // ClassCastException naming that activity.
            listClickEventListener = (onListClickEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onGridClickEventListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Removes dividers, the selection highlight and the cache color hint, so rows show only
        // what the adapter draws.
        getListView().setDivider(null);
        getListView().setSelector(R.color.TRANSPARENT);
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Slog.i("MusicListFragment", "position = " + position);
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();

        if (Sconfig.LIST_CHOICE_MODE_SINGLE == CHOICE_MODE) {
            adapter.setSingleChecked(position);
            // Stores the clicked row's id and sets a result that tells the calling activity the
            // profile info needs updating.
            Spreference.setInt(context, Spreference.PREF_CURENT_PROFILE_DBID, ((ProfileItemData) adapter.getItem(position)).getId());
            getActivity().setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_INFO);
        } else {
            adapter.setMultiChecked(position);
        }

        // The count is read after the adapter has been updated, so it already includes this click.
        listClickEventListener.listClickEvent(position, getCheckedItemCount());
    }

    /**
     * Replaces the adapter's data with the given list.
     */
    public void updateList(ArrayList<ProfileItemData> list) {
        profileList = list;
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();
        adapter.updateAdapter(profileList);
    }

    public void refreshList() {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();
        adapter.updateAdapter();
    }

    public void setChoiceMode(int mode) {
        CHOICE_MODE = mode;
    }

    public void selectAll(boolean checked) {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();
        adapter.setAllChecked(checked);
    }

    public ArrayList<ProfileItemData> getAllList() {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();

        return adapter.getAllList();
    }

    public void removeList(int position) {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();
        adapter.setDeleteList(position);
    }

    public void removeSelected() {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();
        adapter.removeSelected();
    }

    public int getCheckedItemCount() {
        ProfileListAdapter adapter = (ProfileListAdapter) getListAdapter();

        return adapter.getCheckedItemCounts();
    }
}
