/*
 * Shows a list of CommonMusicItemData through CommonMusicListAdapter, with the display type and
 * choice mode taken from fragment arguments. A tap checks the item through the adapter in single
 * or multiple mode. It then reports the position and the checked count to the host activity, which
 * onAttach requires to implement onListClickEventListener. The remaining public methods delegate
 * to the adapter, so onCreateView must have set it first.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.view.adapter.CommonMusicListAdapter;

import java.util.ArrayList;

public class CommonMusicListFragment extends  ListFragment {
    private Context context;
    /**
     * These default display flags, album art plus title, are kept only when the fragment has no
     * arguments.
     */
    private int listType = Sconfig.MUSIC_ADAPTER_SHOW_ALBUMART | Sconfig.MUSIC_ADAPTER_SHOW_TITLE;
    /**
     * This holds one of the Sconfig LIST_CHOICE_MODE values. It is read from arguments in
     * onViewCreated and can be changed later through setChoideMode.
     */
    private int CHOICE_MODE;
    private onListClickEventListener  listClickEventListener;

    public interface onListClickEventListener {
        void listClickEvent(int listPosition, int checkedCount);
    }
    public CommonMusicListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();

        Bundle args = getArguments();
        // The list starts empty so that a fragment without arguments still gets an adapter.
        ArrayList<CommonMusicItemData> musicList = new ArrayList<CommonMusicItemData>();
        if (args != null) {
            musicList = args.getParcelableArrayList(Sconfig.BUNDLE_data);
            // A missing key reads as 0 and replaces the default display flags.
            this.listType = args.getInt(Sconfig.BUNDLE_screenType);
        }
        CommonMusicListAdapter listAdapter = new CommonMusicListAdapter(context, musicList, listType);
        setListAdapter(listAdapter);
        // ListFragment's own onCreateView builds the list that getListView returns in the later
        // methods.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be present here, even though onCreateView allows them to be null. A
        // missing mode key reads as 0.
        this.CHOICE_MODE = getArguments().getInt(Sconfig.BUNDLE_listChoiceMode);
        getListView().setDivider(null);
        setChoideMode(this.CHOICE_MODE);
        getListView().setCacheColorHint(Color.TRANSPARENT);

        Bundle args = getArguments();
        if (args != null) {
            // -1 means no empty-state text. The TextView is looked up in the activity's layout,
            // not in this fragment's view.
            int emptyStringID = args.getInt(Sconfig.BUNDLE_listEmptyString, -1);
            if (-1 != emptyStringID) {
                TextView  emptyView = (TextView) getActivity().findViewById(R.id.empty_view);
                emptyView.setText(emptyStringID);
                getListView().setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listClickEventListener = (onListClickEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onGridClickEventListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Slog.i("MusicListFragment", "position = " + position);
        CommonMusicListAdapter adapter = (CommonMusicListAdapter)getListAdapter();
        // Press mode and mode 0 only report the click and check nothing.
        if (Sconfig.LIST_CHOICE_MODE_SINGLE == this.CHOICE_MODE) {
            adapter.setSingleChecked(position);
        } else if (Sconfig.LIST_CHOICE_MODE_MULTIPLE == this.CHOICE_MODE) {
            adapter.setMultiChecked(position);
        }
        // The count is read after the adapter has updated, so it already includes this tap.
        listClickEventListener.listClickEvent(position, this.getSeledtedItemsCount());
    }

    /**
     * Press mode uses list_item_selector. Every other mode uses list_item_select_only.
     */
    public void setChoideMode(int mode) {
        // The mode is stored here as well, so later taps follow the new mode.
        this.CHOICE_MODE = mode;
        if (Sconfig.LIST_CHOICE_MODE_PRESS == this.CHOICE_MODE) {
            getListView().setSelector(R.drawable.list_item_selector);
        } else {
            getListView().setSelector(R.drawable.list_item_select_only);
        }
    }

    public void selectAll(boolean checked) {
        ((CommonMusicListAdapter)getListAdapter()).setAllChecked(checked);
    }

    public void removeList(int position) {
       CommonMusicListAdapter adapter = (CommonMusicListAdapter)getListAdapter();
        // Removal at the given position is handled entirely by the adapter.
        adapter.setDeleteList(position);
    }

    public ArrayList<CommonMusicItemData> getSelectedList() {
        ArrayList<CommonMusicItemData> selectedList
                = ((CommonMusicListAdapter)getListAdapter()).getCheckedList();
        return selectedList;
    }

    public ArrayList<CommonMusicItemData> getAllList() {
        return ((CommonMusicListAdapter)getListAdapter()).getAllList();
    }

    public int getListCount() {
        return ((CommonMusicListAdapter)getListAdapter()).getCount();
    }

    public void updateList() {
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    public int getSeledtedItemsCount() {
        return ((CommonMusicListAdapter)getListAdapter()).getCheckedItemCounts();
    }

    /**
     * The new list replaces the adapter's data, and how it is shown depends on the adapter's
     * setList.
     */
    public void setListArray(ArrayList<CommonMusicItemData> list) {
        ((CommonMusicListAdapter)getListAdapter()).setList(list);
    }

    public void setListType(int type) {
        // The type is stored as well as passed to the adapter, so the field matches what the list
        // shows.
        this.listType = type;
        ((CommonMusicListAdapter)getListAdapter()).setListType(type);
    }
}
