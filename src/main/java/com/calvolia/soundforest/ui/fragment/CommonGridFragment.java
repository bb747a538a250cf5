/*
 * Shows a grid of items built from fragment arguments. The array type string picks which
 * parcelable list to read, and each entry is converted into a CommonMusicItemData for
 * CommonGridAdapter. The same type also sets the choice mode, which decides what a tap reports to
 * the host activity. Playlists and my-blending items use single mode, and blending items use
 * multiple mode with at most three selections. onAttach requires the activity to implement both
 * listener interfaces.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.model.PlaylistItemData;
import com.calvolia.soundforest.ui.view.adapter.CommonGridAdapter;

import java.util.ArrayList;

public class CommonGridFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * The list is passed to the adapter and is also changed directly by selectAllItem and
     * removeGridItem.
     */
    private ArrayList<CommonMusicItemData> gridListArray = new ArrayList<CommonMusicItemData>();

    private onGridClickEventListener      gridClickEventListener;
    private onGridLongClickEventListener  gridLongClickEventListener;

    private Context                 context;
    private CommonGridAdapter       adapter;

    /**
     * choiceMode is set only when a recognised type comes with a non-null list. Otherwise it keeps
     * its previous value, which is 0 on first creation, and onItemClick then matches neither mode.
     */
    private int    choiceMode;
    private String arrayType;

    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    /**
     * This is the upper bound on selected items that taps enforce in multiple mode.
     */
    public static final int MAX_MULTI_CHOICE_NUM = 3;

    /**
     * In single mode the id is a playlist id or a grid position. In multiple mode it is a
     * selection count.
     */
    public interface onGridClickEventListener {
        public void gridClickEvent(long id);
    }

    public interface onGridLongClickEventListener {
        public void gridLongClickEvent(int position, long id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = inflater.getContext();

        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_gridlist, container, false);
        // This call must come before the adapter is built, because it sets both gridListArray and
        // arrayType.
        convert2CommonMusicData();
        adapter = new CommonGridAdapter(context, gridListArray, arrayType);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        return gridView;
    }

    private void convert2CommonMusicData() {
        // The fragment must have been given arguments, because this call reads them directly.
        arrayType = getArguments().getString(Sconfig.BUNDLE_arrayType);
        // A view made again for the same fragment starts from the arguments, not on top of them.
        gridListArray = new ArrayList<CommonMusicItemData>();
        // Playlist entries keep their playlist id, album id and folder name.
        if (Sconfig.DATA_TYPE_PlaylistItemData.equals(arrayType)) {
            ArrayList<PlaylistItemData> playlistItemList = getArguments().getParcelableArrayList(Sconfig.BUNDLE_data);
            if (playlistItemList != null) {
                for (PlaylistItemData item : playlistItemList) {
                    CommonMusicItemData dat = new CommonMusicItemData();
                    dat.setPlaylistData(item.getPlaylistId(),
                            item.getAlbumId(),
                            item.getFolderName());
                    gridListArray.add(dat);
                }
                this.choiceMode = CHOICE_MODE_SINGLE;
            }
        } else if (Sconfig.DATA_TYPE_BlendingItemData.equals(arrayType)) {
            ArrayList<BlendingItemData> blendItemList = getArguments().getParcelableArrayList(Sconfig.BUNDLE_data);
            if (blendItemList != null) {
                for (BlendingItemData item : blendItemList) {
                    CommonMusicItemData dat = new CommonMusicItemData();
                    // Blending and my-blending items both go through setBlendingData. My-blending
                    // items pass getItem01 where blending items pass the file name.
                    dat.setBlendingData(item.getFileName(), item.getTitle());
                    gridListArray.add(dat);
                }
                this.choiceMode = CHOICE_MODE_MULTIPLE;
            }
        } else if (Sconfig.DATA_TYPE_MyBlendingItemData.equals(arrayType)) {
            ArrayList<MyBlendingItemData> myblendItemList = getArguments().getParcelableArrayList(Sconfig.BUNDLE_data);
            if (myblendItemList != null) {
                for (MyBlendingItemData item : myblendItemList) {
                    CommonMusicItemData dat = new CommonMusicItemData();
                    dat.setBlendingData(item.getItem01(), item.getName());
                    gridListArray.add(dat);
                }
                this.choiceMode = CHOICE_MODE_SINGLE;
            }
        } else {
            // Any other type reads the list as CommonMusicItemData directly and leaves choiceMode
            // unchanged.
            gridListArray = getArguments().getParcelableArrayList(Sconfig.BUNDLE_data);
        }
    }

    public CommonGridAdapter getGridAdapter() { return adapter; }
    public ArrayList<CommonMusicItemData> getAllList() { return gridListArray; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonGridAdapter gridadapter = (CommonGridAdapter) parent.getAdapter();

        if (CHOICE_MODE_SINGLE == this.choiceMode) {
            if (Sconfig.DATA_TYPE_PlaylistItemData.equals(arrayType)) {
                gridClickEventListener.gridClickEvent(
                        ((CommonMusicItemData)parent.getAdapter()
                                .getItem(position)).getPlaylistId());
            } else {
                // For non-playlist types in single mode, the grid position is sent in place of an
                // id.
                gridClickEventListener.gridClickEvent(position);
            }

        } else if (CHOICE_MODE_MULTIPLE == this.choiceMode) {
            // Example with two items selected: tapping an unselected item finds 2 < 3, so the item
            // is selected and the count the adapter then reports is sent. With three selected, the
            // next unselected tap leaves the item unselected and sends 3 + 1 = 4. A count above
            // the limit therefore marks a refused tap. Tapping a selected item deselects it and
            // sends the count read afterwards.
            CommonMusicItemData selecteditem = (CommonMusicItemData) parent.getAdapter().getItem(position);
            int selectednum = 0;
            if (selecteditem.isSelected() == true) {
                selecteditem.setIsSelcted(false);
                selectednum = gridadapter.getSelectedItems().size();
            } else {
                selectednum = gridadapter.getSelectedItems().size();
                if (MAX_MULTI_CHOICE_NUM > selectednum) {
                    selecteditem.toggleSelected();
                    selectednum = gridadapter.getSelectedItems().size();
                } else {
                    selectednum += 1;
                }
            }
            // The adapter is refreshed after every multiple-mode tap, including a refused one.
            gridadapter.notifyDataChange();
            gridClickEventListener.gridClickEvent(selectednum);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CommonMusicItemData item =  (CommonMusicItemData)parent.getAdapter().getItem(position);

        // A long press reports the item's playlist id whatever the array type. Returning true
        // consumes the long press, so no click follows it.
        this.gridLongClickEventListener.gridLongClickEvent(position, item.getPlaylistId());
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts run at attach time, so an activity that lacks either interface fails here
        // rather than on its first tap.
        try {
            gridClickEventListener = (onGridClickEventListener) activity;
            gridLongClickEventListener = (onGridLongClickEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onGridClickEventListener");
        }
    }

    /**
     * This selects or clears every item, without the three-item limit that taps enforce.
     */
    public void selectAllItem(boolean check) {
        for (CommonMusicItemData item : gridListArray) {
            item.setIsSelcted(check);
        }
        adapter.notifyDataSetChanged();
    }

    public void removeGridItem(int index) {
        // An index outside the list makes ArrayList.remove throw IndexOutOfBoundsException.
        gridListArray.remove(index);
        adapter.notifyDataSetChanged();
        GridView gv = (GridView) getView();
        // The adapter is told of the removal; invalidateViews redraws the visible cells.
        gv.invalidateViews();
    }
}
