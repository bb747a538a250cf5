/*
 * Shows the tracks of one saved playlist and switches the same list fragment between a browse mode
 * and an edit mode. In browse mode the buttons open the add screen, start the player at the
 * checked row, or enter edit mode. In edit mode they toggle select-all, delete the checked rows,
 * or rename the playlist. editMode, disableButtons and selectAllList are shared state:
 * updateListFragment sets the choice mode from editMode, and updateBottomButtonFragment derives
 * labels and enabled flags from all three, so the two are called together after each change.
 * Playlist rows and names go through DatabaseManager, and result codes tell the calling screens to
 * refresh.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.CommonMusicListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;
import com.calvolia.soundforest.ui.view.adapter.CommonMusicListAdapter;

import java.util.ArrayList;

public class PlaylistDetailActivity extends Activity implements CommonMusicListFragment.onListClickEventListener {

    /**
     * Set to -1 when the intent has no playlist id, and in that case onCreate builds no list,
     * title or buttons.
     */
    private long playlistId;
    private boolean editMode = false;
    /**
     * Loaded from the database in getList and replaced by a rename. deletePlaylist also writes it
     * back.
     */
    private String title = "";

    private boolean selectAllList = false;
    /**
     * When set, leaving this screen returns ACTIVITY_RESULT_NEED_UPDATE_LIST to the opener.
     */
    private boolean startFromPlayer = false;
    /**
     * True while the playlist has no rows. getList and deletePlaylist set it, and
     * updateBottomButtonFragment uses it to disable the buttons that need rows.
     */
    private boolean disableButtons = false;

    private CommonDialog commonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        View thisView = findViewById(R.id.body_view);
        CommonUtils.setBlurBackground(this, thisView);

        startFromPlayer = getIntent().getBooleanExtra(Sconfig.START_FROM_PLAYER, false);
        playlistId = getIntent().getLongExtra(Sconfig.PLAYLIST_ID, -1);
        if (-1 != playlistId) {
            updateListFragment(getList());
            updateTitle();
            updateBottomButtonFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW:
                // Only the result that the add screen sends after adding items in edit mode
                // reloads the rows from the database.
                if (Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW == resultCode) {
                    updateListFragment(getList());
                    updateBottomButtonFragment();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode instead of closing the screen. Passing null keeps the current rows
        // but clears the checks and restores single choice.
        if (editMode) {
            editMode = false;
            updateListFragment(null);
            updateBottomButtonFragment();
        } else {
            if (startFromPlayer) {
                setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_LIST);
            }
            super.onBackPressed();
        }
    }

    private void updateListFragment(ArrayList<CommonMusicItemData> playlist) {
        CommonMusicListFragment listFrag = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
        // The first call attaches a new fragment. Later calls reuse it and only switch its mode or
        // contents.
        if (listFrag == null) {
            if (-1 != playlistId) {
                attatchFragment(playlist);
            }
        } else {
            // Checks are cleared before the choice mode changes, so rows checked in one mode do
            // not carry over to the other.
            listFrag.selectAll(false);
            if(editMode){
                listFrag.setChoideMode(Sconfig.LIST_CHOICE_MODE_MULTIPLE);
            }else{
                listFrag.setChoideMode(Sconfig.LIST_CHOICE_MODE_SINGLE);
            }

            // A null list keeps the rows the fragment already shows.
            if (playlist != null) {
                listFrag.setListArray(playlist);
            }
        }
    }

    private void updateBottomButtonFragment() {
        BottomButtonFragment buttonFragment = (BottomButtonFragment) getFragmentManager().findFragmentById(R.id.button_view);
        CommonMusicListFragment listFrag = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
        if (editMode) {
            int leftBtnString = R.string.select_all;
            // With an empty playlist, edit mode disables all three buttons.
            if(disableButtons){
                buttonFragment.enableButtons(false, false, false);
            }else{
                // Example with 5 rows: 5 checked gives "deselect all" with every button enabled; 0
                // checked disables only the centre delete button; 2 checked enables all three.
                if (listFrag.getSeledtedItemsCount() == listFrag.getAllList().size()) {
                    buttonFragment.enableButtons(true, true, true);
                    leftBtnString = R.string.deselect_all;
                    selectAllList = true;
                } else {
                    if (listFrag.getSeledtedItemsCount() == 0) {
                        buttonFragment.enableButtons(true, false, true);
                    } else {
                        buttonFragment.enableButtons(true, true, true);
                    }
                    selectAllList = false;
                }
            }
            buttonFragment.setButtons(leftBtnString, R.string.delete, R.string.rename, R.drawable.btn_playlist_add_selectall,
                    R.drawable.btn_blending_delete, R.drawable.btn_playlist_detail_edit);
        } else {
            // With an empty playlist, browse mode leaves only the add button enabled.
            if(disableButtons){
                buttonFragment.enableButtons(true, false, false);
            }else{
                buttonFragment.enableButtons(true, true, true);
            }
            buttonFragment.setButtons(R.string.add_items, R.string.play_item, R.string.edit_item,
                    R.drawable.btn_playlist_detail_add, R.drawable.btn_playlist_detail_play, R.drawable.btn_playlist_detail_edit);
        }
    }

    /**
     * Tells the playlist list screen which entry to refresh. Both rename and delete call this.
     */
    private void sendResultToPlaylistActivity() {
        Intent intent = new Intent();
        intent.putExtra(Sconfig.BUNDLE_dbId, playlistId);
        setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_NAME_ADD_VIEW, intent);
    }

    private boolean isSelectedPlayingMusic() {
        boolean selected = false;

        // This local variable shadows the field. It holds the id of the playlist last started from
        // this screen, read from preferences.
        long playlistId = Spreference.getLong(this, Spreference.PREF_LAST_PLAYLIST);

        // Only checked when this playlist is the one last played and the player reports that it is
        // playing. A checked row matches if its playlist id equals the player's database id.
        if (this.playlistId == playlistId && AudioTrackTaskManager.isRingPlayerPlaying()) {
            int playListDbId = AudioTrackTaskManager.getPlaylsitDbId();

            CommonMusicListFragment commonMusicListFragment = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
            if (commonMusicListFragment != null) {
                ArrayList<CommonMusicItemData> commonMusicItemDatas = commonMusicListFragment.getAllList();
                for (int i = 0; i < commonMusicItemDatas.size(); i++) {
                    CommonMusicItemData itemData = commonMusicItemDatas.get(i);
                    if (itemData.isSelected()) {
                        if(itemData.getPlaylistId() == playListDbId) {
                            selected = true;
                            break;
                        }
                    }
                }
            }
        }

        return selected;
    }

    private void showCannotDeleteDialog() {
        // Combining the flags gives an alert with a single confirm button.
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_ONE_BUTTON);
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        };
        commonDialog.setDialog(R.string.playlist_cannot_delete_playing_music,
                R.string.confirm, onConfirmListener);
        commonDialog.show();
    }

    private void showInputNameDialog() {
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_TEXTEDIT);
        commonDialog.setDialog(R.string.input_new_playlist_name, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonDialog.getInputText().isEmpty()) {
                    showToast(R.string.input_playlist_name);
                } else {
                    // The new name is written to the field, the database and the title bar, and
                    // then reported to the caller.
                    title = commonDialog.getInputText();
                    updateDbPlaylistName(title);
                    updateTitle();
                    sendResultToPlaylistActivity();
                    commonDialog.cancel();
                }
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        });

        // The text box is pre-filled with the current name while in edit mode.
        if (editMode) {
            commonDialog.setInputText(title);
        }
        commonDialog.show();
    }

    private void showDeleteAlertDialog() {
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes first, so the button refresh sees the updated disableButtons flag and
                // row count.
                deletePlaylist();
                updateBottomButtonFragment();
                sendResultToPlaylistActivity();
                commonDialog.cancel();
            }
        };
        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        };
        View.OnClickListener onCloseListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.cancel();
            }
        };
        commonDialog.setDialog(R.string.playlist_delete_item, R.string.confirm, onConfirmListener, R.string.cancel, onCancelListener, onCloseListner);
        commonDialog.show();
    }

    private void updateDbPlaylistName(String name) {
        DatabaseManager dbMgr = new DatabaseManager(this);
        dbMgr.open();
        dbMgr.updatePlayListName(playlistId, name);
        dbMgr.close();
    }

    private void deletePlaylist() {
        CommonMusicListFragment listFrag = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
        // The outer loop runs once per checked row. Each pass deletes and removes the first row
        // that is still checked, then restarts from index 0, so removing an element never skips
        // its neighbour. Example: rows A, B, C with A and C checked give count 2; pass 1 removes
        // A, pass 2 removes C.
        int count = listFrag.getSeledtedItemsCount();
        if (count > 0) {
            ArrayList<CommonMusicItemData> playlist = listFrag.getAllList();

            DatabaseManager dbMgr = new DatabaseManager(this);
            dbMgr.open();

            for (int num = 0; num < count; num++) {
                for(int index = 0; index < playlist.size(); index++){
                    CommonMusicItemData item = playlist.get(index);
                    if(item.isSelected()){
                        dbMgr.deletePlayListItem(item.getId());
                        playlist.remove(index);
                        break;
                    }
                }
            }

            long albumId;
            // An emptied playlist gets a fixed constant album id as its cover, and its buttons are
            // disabled.
            if (playlist.size() == 0) {
                albumId = 2131034116L;
                disableButtons = true;
            } else {
                // Otherwise the first remaining row's album becomes the cover.
                albumId = playlist.get(0).getAlbumId();
                disableButtons = false;
            }

            // Stores the remaining row count and the chosen cover with the current title.
            dbMgr.updatePlayList((int) playlistId, title, playlist.size(), albumId);
            dbMgr.close();
            listFrag.updateList();
        }
    }

    public void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Mirrors onBackPressed, so the on-screen back button behaves the same way as the
                // system back key.
                if (editMode) {
                    editMode = false;
                    updateListFragment(null);
                    updateBottomButtonFragment();
                } else {
                    if (startFromPlayer) {
                        setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_LIST);
                    }
                    finish();
                }
                break;
            case R.id.btn_center: {
                if (editMode) {
                    // Deletion is refused while a checked row matches the track the player is
                    // playing.
                    if (isSelectedPlayingMusic()) {
                        showCannotDeleteDialog();
                    } else {
                        showDeleteAlertDialog();
                    }
                } else {
                    CommonMusicListFragment listFrag = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
                    CommonMusicListAdapter listAdapter = (CommonMusicListAdapter) listFrag.getListAdapter();
                    // The checked row's index and this playlist's id are saved in preferences as
                    // the start point. The player screen is then brought up with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    int index = listAdapter.getCheckedItemIndex();

                    Spreference.setLong(this, Spreference.PREF_LAST_PLAYLIST, playlistId);
                    Spreference.setInt(this, Spreference.PREF_LAST_PLAYLIST_INDEX, index);

                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Sconfig.BUNDLE_data, true);

                    startActivity(intent);
                }
                break;
            }
            case R.id.btn_left: {
                if (editMode) {
                    selectAllList = selectAllList ? false : true;
                    CommonMusicListFragment listFrag = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
                    listFrag.selectAll(selectAllList);
                    updateBottomButtonFragment();
                } else {
                    // Opens the add screen in edit mode for this playlist. Its result comes back
                    // through onActivityResult under ACTIVITY_REQUEST_NEED_UPDATE_VIEW.
                    Intent intent = new Intent(this, PlaylistAddActivity.class);
                    intent.putExtra(Sconfig.BUNDLE_editMode, true);
                    intent.putExtra(Sconfig.BUNDLE_dbId, playlistId);
                    startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
                }
                break;
            }
            case R.id.btn_right:
                if (editMode) {
                    showInputNameDialog();
                } else {
                    // editMode is false in this branch, so the toggle always enters edit mode.
                    editMode = editMode ? false : true;
                    updateListFragment(null);
                    updateBottomButtonFragment();
                }
                break;
        }
    }

    private void updateTitle() {
        TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.playlist_title_view);
        titleFragmant.setTitle(title);
    }

    private ArrayList<CommonMusicItemData> getList() {
        ArrayList<CommonMusicItemData> musicList = new ArrayList<CommonMusicItemData>();
        if (-1 != playlistId) {
            DatabaseManager dbMgr = new DatabaseManager(this);
            dbMgr.open();
            // The playlist name is loaded in the same database session. A null or empty result
            // sets disableButtons.
            musicList = dbMgr.getPlayListItemsById(this, playlistId);
            title = dbMgr.getPlaylistNameById(playlistId);
            dbMgr.close();
        }

        if(musicList != null && musicList.size() > 0){
            disableButtons = false;
        }else{
            disableButtons = true;
        }

        return musicList;
    }

    private void attatchFragment(ArrayList<CommonMusicItemData> musicList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(Sconfig.BUNDLE_data, musicList);
        // The list starts in single choice, the browse-mode setting, and later mode changes go
        // through updateListFragment.
        bundle.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_SINGLE);
        bundle.putInt(Sconfig.BUNDLE_screenType, Sconfig.MUSIC_ADAPTER_SHOW_ALL);

        Fragment fragment = new CommonMusicListFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.playlist_detail_list, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();
    }

    private void showToast(int resID) {
        Toast.makeText(PlaylistDetailActivity.this, resID, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void listClickEvent(int index, int count) {
        // Row clicks change the buttons only in edit mode, where the select-all label and the
        // delete button depend on how many rows are checked.
        if(editMode){
            updateBottomButtonFragment();
        }
    }
}
