/*
 * Lists the audio files that match one album, one artist or one folder path chosen on the previous
 * screen, lets the user check several of them, and saves the checked tracks as a new playlist or
 * adds them to an existing one. onCreate reads the sort type and the chosen item from the intent,
 * getListArray queries MediaStore, and the rows go to a CommonMusicListFragment that later methods
 * find by its tag. The left button toggles select-all. The right button opens a confirm dialog in
 * edit mode or a name dialog otherwise. savePlayList then writes the playlist row and its items
 * through DatabaseManager, sets a result for the caller and finishes.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.CommonMusicListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;
import com.calvolia.soundforest.ui.view.adapter.CommonMusicListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class PlaylistAddDetailActivity extends Activity implements CommonMusicListFragment.onListClickEventListener {
    /**
     * Stays -1 until the add button reads it from the intent in edit mode, or until savePlayList
     * looks up the newly inserted row by name.
     */
    private long playlistId = -1;
    /**
     * Mirrors whether every row is checked. updateBottomButtonFragment recomputes it from the
     * fragment, and the left button flips it before applying it to the adapter.
     */
    private boolean allSelectList = false;
    /**
     * Read from the intent only when the add button is pressed, and savePlayList depends on it
     * being set by then.
     */
    private boolean editMode = false;

    private CommonDialog commonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_detail);

        View thisView = findViewById(R.id.body_view);
        CommonUtils.setBlurBackground(this, thisView);

        // A missing sort-type extra falls back to the album tab, so the album filter in getListArray is used.
        int sorttype = getIntent().getIntExtra(Sconfig.BUNDLE_sortType, Sconfig.ADD_TAB_ALBUM_ITEMS);
        // data must be present, because its song title is read at once for the title bar and again
        // in getListArray, where it is used as the album name, the artist name or part of a file
        // path.
        CommonMusicItemData data = (CommonMusicItemData) getIntent().getParcelableExtra(Sconfig.BUNDLE_data);

        TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
        titleFragmant.setTitle(data.getSongTitle());

        // FragmentTransaction.commit runs later, so the list fragment may not be findable yet when
        // the buttons are set up next; updateBottomButtonFragment handles that with its null
        // branch.
        updateListFragment(getListArray(sorttype, data));
        updateBottomButtonFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity,
        // for example after savePlayList calls finish while the name dialog is open.
        if(commonDialog != null && commonDialog.isShowing()){
            commonDialog.dismiss();
        }
    }

    private void updateBottomButtonFragment() {
        BottomButtonFragment buttonFragment = (BottomButtonFragment) getFragmentManager().findFragmentById(R.id.button_view);
        CommonMusicListFragment listFragment = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
        if(listFragment != null){
            // An empty list counts as fully selected here (0 == 0), so the button reads "deselect
            // all" even when there are no rows.
            if (listFragment.getSeledtedItemsCount() == listFragment.getListCount()) {
                allSelectList = true;
                buttonFragment.setButtons(R.string.deselect_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add);
            } else {
                allSelectList = false;
                buttonFragment.setButtons(R.string.select_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add);
            }
        }else{
            allSelectList = false;
            buttonFragment.setButtons(R.string.select_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add);
        }
    }

    private ArrayList<CommonMusicItemData> getListArray(int sortType, CommonMusicItemData data) {

        final String SORT_BY_TITLE = MediaStore.Audio.Media.TITLE + " ASC";

        String where = null;
        String[] cols = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
        };

        // Only rows flagged as music with an MPEG or WAV MIME type are kept, whichever tab was
        // chosen.
        String minetype_mpeg = "'audio/mpeg'";
        String minetype_wav = "'audio/x-wav'";
        where = MediaStore.Audio.Media.IS_MUSIC + "=1" + " and ("
                + MediaStore.Audio.Media.MIME_TYPE + "=" + minetype_mpeg + " or "
                + MediaStore.Audio.Media.MIME_TYPE + "=" + minetype_wav + ")";

        String keyword = data.getSongTitle();
        // Doubling each single quote keeps the title valid inside the quoted SQL literal, for
        // example Rock 'n' Roll becomes Rock ''n'' Roll.
        keyword = keyword.replaceAll("'", "''");

        // The album tab matches the album name exactly, and the artist tab matches the artist
        // exactly. Any other tab matches file paths that start with "artist/title", using LIKE
        // with a trailing % wildcard.
        if (Sconfig.ADD_TAB_ALBUM_ITEMS == sortType) {
            where += " and "
                    + MediaStore.Audio.Media.ALBUM + "='"
                    + keyword
                    + "'";
        } else if (Sconfig.ADD_TAB_ARTIST_ITEMS == sortType) {
            where += " and "
                    + MediaStore.Audio.Media.ARTIST + "='"
                    + keyword
                    + "'";
        } else {
            String artist = data.getArtist() == null ? null : data.getArtist().replaceAll("'", "''");
            where += " and "
                    + MediaStore.Audio.Media.DATA + " LIKE '"
                    + artist + "/" + keyword
                    + "%'";
        }

        Cursor cursor = null;
        ArrayList<CommonMusicItemData> musicList;

        try {
            // The values are written straight into the selection string, so no selection arguments
            // are passed. Rows come back sorted by title in ascending order.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, SORT_BY_TITLE);
            musicList = new ArrayList<CommonMusicItemData>();

            // A null or empty cursor leaves musicList as an empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        CommonMusicItemData item = new CommonMusicItemData();
                        item.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                        item.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                        item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        item.setSongTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                        item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                        musicList.add(item);

                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException e) {
            // On a SQLiteException the method returns null, and updateListFragment then puts a
            // null list into the fragment's arguments.
            musicList = null;
        }

        // Closed after both a normal read and a caught SQLiteException.
        if (cursor != null) {
            cursor.close();
        }

        return musicList;
    }

    private void updateListFragment(ArrayList<CommonMusicItemData> list){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(Sconfig.BUNDLE_data, list);
        // Multiple choice lets the user check several rows at once, and the add button collects
        // those rows later.
        bundle.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_MULTIPLE);
        bundle.putInt(Sconfig.BUNDLE_screenType, Sconfig.MUSIC_ADAPTER_SHOW_ALL);

        Fragment fragment = new CommonMusicListFragment();
        fragment.setArguments(bundle);
        // Every other method in this class finds the fragment through this tag, not through a
        // stored field.
        getFragmentManager().beginTransaction().add(R.id.list_view, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();
    }

    public void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.btn_left: {
                // Flips the flag first and pushes it to the adapter. The button refresh that
                // follows recomputes the flag from the actual checked count.
                allSelectList = allSelectList ? false : true;

                ListFragment listFrag = (ListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
                CommonMusicListAdapter listAdapter = (CommonMusicListAdapter) listFrag.getListAdapter();
                listAdapter.setAllChecked(allSelectList);

                updateBottomButtonFragment();
                break;
            }
            case R.id.btn_right: {
                ListFragment listFrag = (ListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);

                ArrayList<CommonMusicItemData> selectedLists =
                        ((CommonMusicListFragment) listFrag).getSelectedList();

                // With nothing checked, a toast is shown and no dialog opens.
                if(selectedLists != null && selectedLists.size() > 0){
                    editMode = getIntent().getBooleanExtra(Sconfig.BUNDLE_editMode, false);
                    if(editMode){
                        playlistId = getIntent().getLongExtra(Sconfig.BUNDLE_dbId, -1);
                        showAddMusicDoalog();
                    }else {
                        showInputNameDialog();
                    }
                }else{
                    showToast(R.string.select_songs);
                }
                break;
            }
        }
    }

    private void showAddMusicDoalog() {
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
        DatabaseManager dbMgr = new DatabaseManager(this);
        dbMgr.open();
        // The existing name is read once, before the dialog. The confirm handler passes it to
        // savePlayList, so the playlist keeps its name.
        String title = dbMgr.getPlaylistNameById(playlistId);
        dbMgr.close();

        View.OnClickListener onConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlayList(title);
                commonDialog.dismiss();
            }
        };
        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        };
        String message = String.format(getResources().getString(R.string.playlist_add_item), title);
        commonDialog.setDialog(message, R.string.confirm, onConfirmListener, R.string.cancel, onCancelListener);
        commonDialog.show();
    }

    private void showInputNameDialog(){
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_TEXTEDIT);

        commonDialog.setDialog(R.string.input_new_playlist_name, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and leaves the dialog open. A non-empty name saves,
                // and savePlayList finishes the activity, so onDestroy dismisses the dialog.
                if(commonDialog.getInputText().isEmpty()){
                    showToast(R.string.input_playlist_name);
                }else {
                    savePlayList(commonDialog.getInputText());
                }
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    private void showToast(int resID) {
        Toast.makeText(PlaylistAddDetailActivity.this, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the checked rows again from the fragment. If none are checked, the method only
     * finishes, with no database write and no result.
     */
    private void savePlayList(String title) {
        long albumId = -1;
        ListFragment listFrag = (ListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);

        ArrayList<CommonMusicItemData> selectedLists =
                ((CommonMusicListFragment) listFrag).getSelectedList();

        if(selectedLists != null && selectedLists.size() > 0){
            int selItems = selectedLists.size();
            Iterator<CommonMusicItemData> list = selectedLists.iterator();
            while(list.hasNext()){
                CommonMusicItemData data = list.next();
                // The album id of the first checked track for which an album-art URI is built
                // becomes the playlist's cover album id. albumId stays -1 if the loop does not
                // reach that step.
                Uri albumArtUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, data.getAlbumId());
                if(albumArtUri != null){
                    albumId = data.getAlbumId();
                    break;
                }
            }

            DatabaseManager dbMgr = new DatabaseManager(this);
            dbMgr.open();
            if(editMode){
                // The existing row gets the title, the number of newly checked tracks and the
                // cover album id.
                dbMgr.updatePlayList(playlistId, title, selItems, albumId);
            }else{
                dbMgr.insertPlayList(title, selItems, albumId);
                // The new row's id is found by its name. If the lookup gives -1, the item-insert
                // step below is skipped.
                playlistId = dbMgr.getPlayListIdByName(title);
            }

            if(-1 != playlistId && selItems > 0){
                list = selectedLists.iterator();
                while(list.hasNext()){
                    CommonMusicItemData data = list.next();
                    CommonMusicItemData itemData = new CommonMusicItemData();
                    // Each checked track is copied into a new item bound to playlistId before it
                    // is inserted.
                    itemData.setData(playlistId, data.getMediaId(), data.getAlbumId(), data.getSongTitle(),
                            data.getArtist(), data.getDuration());
                    dbMgr.insertPlayListItem(itemData);
                }
            }
            dbMgr.close();

            // Edit mode returns only a result code. A new playlist returns its id, cover album id
            // and title in an intent so the caller can show the new entry.
            if(editMode) {
                setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW);
            }else{
                Intent intent = new Intent();
                CommonMusicItemData newData = new CommonMusicItemData();
                newData.setPlaylistData(playlistId, albumId, title);
                intent.putExtra(Sconfig.BUNDLE_data, newData);
                setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW, intent);
            }
        }
        finish();
    }

    @Override
    public void listClickEvent(int index, int count) {
        // Each row click refreshes the select-all label, so it stays in step with the checked
        // count.
        updateBottomButtonFragment();
    }
}
