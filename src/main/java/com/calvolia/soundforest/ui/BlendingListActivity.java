/*
 * Lists the sound-therapy blending items from BlendingManager in a multiple-choice
 * SimpleListFragment that allows at most MAX_BLENDING_NUMBER checked rows. The intent picks one of
 * two modes. Select mode starts with the left button disabled. Add mode pre-checks the items
 * passed in and may title the screen after a stored blending. Row taps enable or disable the left
 * button and preview the tapped checked row as a single blending track through the inherited
 * player calls. Rows are matched to blendingItems by position. The left button sends the checked
 * items to BlendingActivity for a result, and a finish result from it closes this screen too.
 */
package com.calvolia.soundforest.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTask;
import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.BlendingManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.SimpleListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;

public class BlendingListActivity extends BasePlayActivity implements
        SimpleListFragment.onListClickEventListener{
    /**
     * Values of screenType, read from the intent. Add mode pre-checks the passed items and shows
     * confirm/deselect buttons instead of blending/my blending.
     */
    public static final int MODE_SELECT_BLENDING_ITEM = 1;
    public static final int MODE_ADD_BLENDING_ITEM = 2;

    /**
     * Given to the list fragment as its limit count. listClickEvent compares the checked-row count
     * against it to decide on the limit toast.
     */
    public static final int MAX_BLENDING_NUMBER = 3;
    private BottomButtonFragment buttonFragment;

    /*
     * Intent 로 넘어온 블렌딩 아이템 목록. blendingItems 의 선택 상태를 설정하는 데 쓰인다.
     */
    private ArrayList<BlendingItemData> blendingListFromPlayer = new ArrayList<BlendingItemData>();
    private int screenType;
    /**
     * Stays -1 when the intent has no db id. Then the add-mode title falls back to the generic
     * string, and no db id is forwarded to BlendingActivity.
     */
    private int myblendingDbId;
    /**
     * Position of the row being previewed, or -1 when none. It serves as the playlist db id for
     * the player and as the index into both blendingItems and the fragment rows.
     */
    private int selectedIndex = -1;
    private Toast						toast;
    /**
     * Holds the one preview track that makeTrackData builds; startPlay hands it to the player.
     */
    private ArrayList<AudioTrackData> playerTrackData = new ArrayList<AudioTrackData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blending_list);

        View thisView = findViewById(R.id.body_view);
        CommonUtils.setBlurBackground(this, thisView);

        // onCreate 에서 Intent 를 이용하여 화면의 종류를 결정한다. (블렌딩 아이템 선택모드, 블렌딩 아이템 편집
        // 모드)
        screenType = getIntent().getIntExtra(Sconfig.BUNDLE_screenType,
                MODE_SELECT_BLENDING_ITEM);
        myblendingDbId = getIntent().getIntExtra(Sconfig.BUNDLE_dbId, -1);

        TitleFragment titleFragmant = (TitleFragment) getFragmentManager()
                .findFragmentById(R.id.title_view);


        buttonFragment = (BottomButtonFragment) getFragmentManager()
                .findFragmentById(R.id.button_view);

        // 화면의 종류에 따라 타이틀, 버튼의 명칭을 변경한다.
        if (MODE_ADD_BLENDING_ITEM == screenType) {
            /*
             * Scrren type 이 MODE_ADD_BLENDING_ITEM 인 경우는 정해진 id를 보고 이름을 결정한다.
             */
            if (-1 != myblendingDbId) {
                // The database is opened, read once and closed right away, and the stored
                // blending's name becomes the title.
                DatabaseManager dbMgr = new DatabaseManager(this);
                dbMgr.open();
                MyBlendingItemData item = dbMgr.getMyBendingItemById(myblendingDbId);
                dbMgr.close();
                titleFragmant.setTitle(item.getName());
            } else {
                titleFragmant.setTitle(R.string.sound_blending);
            }

            buttonFragment.setButtons(R.string.confirm, R.string.deselect,
                    R.drawable.btn_blending_comfirm, R.drawable.btn_cancel);
        } else {
            titleFragmant.setTitle(R.string.sound_blending);
            buttonFragment.setButtons(R.string.blending, R.string.my_blending,
                    R.drawable.btn_blending_now,
                    R.drawable.btn_st_my_blending);
            // The left button stays disabled until listClickEvent sees at least one checked row.
            buttonFragment.enableLeftButton(false);
        }

        // fragment 를 동적으로 할당한다.
        attacthListFragment();

        // 블렌딩 재생 중이라면 Blending Activity를 열어 준다.
        if (AudioTrackTaskManager.isBlendingPlayerPlaying()){
            // When a blending is already playing, this jumps straight to BlendingActivity. Its
            // finish result closes this screen through onActivityResult.
            Intent intent = new Intent(this, BlendingActivity.class);
            startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY);
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onBackPressed(){
        if(AudioTrackTaskManager.isBlendingPlayerPlaying()){
            // Stops the preview before leaving, so it does not keep playing after this screen
            // closes.
            stopPlay();
        }
        super.onBackPressed();
    }
    
    @Override
    public void startPlay(){
        
        if(!isStarted){
        	// The preview track list is handed over only while isStarted is false.
        	setAudioTrackList(this, playerTrackData);
        }
        AudioTrackTaskManager.setPlayerContext(this);
        // Set before super.startPlay so the player records which row is playing; restartPlay sets
        // it the same way.
        AudioTrackTaskManager.setPlaylistDbId(selectedIndex);
        super.startPlay();
        
        ArrayList<AudioTrackData> audioTrackDatas = AudioTrackTaskManager.getAudioTrackList();
        if(null != audioTrackDatas && audioTrackDatas.size() > 0){
            // 다음 곡으로 넘어가지 않도록 needPlayNext를 false로 해준다.
            AudioTrackData audioTrackData = audioTrackDatas.get(0);
            AudioTrackTask audioTrack= audioTrackData.getAudioTrack();
            if(null != audioTrack){
                audioTrack.setNeedPlayNext(false);
            }
        }
        
        SimpleListFragment listFrag = (SimpleListFragment) getFragmentManager()
                .findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
        if (listFrag != null) {
            ArrayList<CommonMusicItemData> lists = listFrag.getAllList();
            // Only the row at selectedIndex is flagged as playing. For example, selectedIndex 2
            // over four rows gives false, false, true, false, and the list is pushed back so the
            // fragment redraws.
            for (int index = 0; index < lists.size(); index++) {
                if (index == selectedIndex) {
                    lists.get(index).setIsPlaying(true);
                } else {
                    lists.get(index).setIsPlaying(false);
                }
            }
            listFrag.setListArray(lists);
        }
    }
    
    @Override
    public void pausePlay(){
        super.pausePlay();
    }
    
    @Override
    public void restartPlay(){
    	AudioTrackTaskManager.setPlaylistDbId(selectedIndex);
        super.restartPlay();
    }
    
    @Override
    public void stopPlay(){
        super.stopPlay();
    }
    
    private void makeTrackData(){
    	// Precondition: selectedIndex is a valid position in blendingItems. previewMusic sets it
    	// just before calling here.
    	BlendingItemData item = blendingItems.get(selectedIndex);
        if( playerTrackData.size() > 0){
        	playerTrackData.clear();
        }
    	AudioTrackData trackData = new AudioTrackData();
        // Builds an MP3 track at the current volume for the blending player, indexed by
        // selectedIndex. A genre text starting with the first literal maps to GENRE_HEALING, one
        // starting with the second maps to GENRE_NOISE, and anything else maps to GENRE_OTHER.
        trackData.setData(null,
                item.getFileName(), 
                AudioTrackData.MINE_MP3,
                0,
                CommonUtils.getVolume(this),
                AudioTrackData.PLAYER_BLENDING,
                selectedIndex,
                item.getGenre().startsWith("힐")?AudioTrackData.GENRE_HEALING: item.getGenre().startsWith("노") ? AudioTrackData.GENRE_NOISE:AudioTrackData.GENRE_OTHER);

    	playerTrackData.add(trackData);
    }

	/**
	 * Kept in the same order as the fragment rows, so row i always stands for
	 * blendingItems.get(i).
	 */
	private ArrayList<BlendingItemData> blendingItems = new ArrayList<BlendingItemData>();

	/**
	 * 플레이리스트 Fragment 를 attach 시킨다.
	 */
	private void attacthListFragment() {
		// 리스트 Fragment 에 넘기기 위한 리스트를 만든다.
		BlendingManager blendingMgr = new BlendingManager();		
		blendingItems = blendingMgr.getSoundTherapyList(this);

		// 넘어온 블렌딩 아이템이 있다면 selected 값을 고친다.
		// 여기서 넘어온(extra_bundle) 데이터는 BlendingItemData 목록이다.
		// 이것을 이용하여 blendingItems 의 selected 를 설정한다.
		if (MODE_ADD_BLENDING_ITEM == screenType) {
			// In add mode each passed item is matched to list items by itemUid. Setting selected
			// to true again is harmless, so duplicates in the passed list change nothing.
			blendingListFromPlayer = getIntent().getParcelableArrayListExtra(Sconfig.BUNDLE_data);
			
			for (BlendingItemData item : blendingListFromPlayer) {
				for (BlendingItemData listItem : blendingItems) {
					if (item.getItemUid() == listItem.getItemUid()) {
						listItem.setSelected(true);
					}
				}
			}
		}

		// When the list is empty no fragment is added, and every later lookup by
		// TAG_PLAYLIST_GRID_LIST returns null.
		if (null != blendingItems && blendingItems.size() > 0) {
			// listFragment 를 만들기 위해 필요한 데이터를 blendingItems 에서 투영한다.
			ArrayList<CommonMusicItemData> simpleListItems = new ArrayList<CommonMusicItemData>();

			for (BlendingItemData blendigItem : blendingItems) {
				CommonMusicItemData item = new CommonMusicItemData();
				// Each row gets the genre icon, the title and the pre-checked state.
				item.setSimplelistData(BlendingManager.getGenreIcon(blendigItem
						.getGenre()), blendigItem.getTitle(), blendigItem
						.isSelected());
				simpleListItems.add(item);
			}

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(Sconfig.BUNDLE_data, simpleListItems);
			// Multiple choice capped at MAX_BLENDING_NUMBER, so the fragment itself limits how
			// many rows can be checked.
			bundle.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_MULTIPLE);
			bundle.putInt(Sconfig.BUNDLE_limitCount, MAX_BLENDING_NUMBER);

			Fragment fragment = new SimpleListFragment();
			fragment.setArguments(bundle);

			getFragmentManager()
					.beginTransaction()
					.add(R.id.list_view, fragment, Sconfig.TAG_PLAYLIST_GRID_LIST)
					.commit();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY == requestCode) {
            if(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode){
                finish();
            }
        }
    }
    
    public void onClickMethod(View v) {
        switch (v.getId()) {
        // 백버튼
        case R.id.action_back:
            if(AudioTrackTaskManager.isBlendingPlayerPlaying()){
                stopPlay();
            }
            finish();
            break;

            // 블렌딩 버튼. 블렌딩 화면으로 넘어간다.
        case R.id.btn_left:
        	// Opens the blending screen only when CommonUtils.isObbMounted returns true.
        	if (CommonUtils.isObbMounted(this, true)){
	            startBlendingActivity();
        	}
            break;

            // 골라서 담기버튼. 모드에 따라 처리내용이 다르다.
        case R.id.btn_right:
            SimpleListFragment simpleListFragment = (SimpleListFragment) getFragmentManager()
                    .findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);

            // 편집 모드일때는 전체 선택을 해제한다.
            if (MODE_ADD_BLENDING_ITEM == screenType) {
                if (simpleListFragment != null) {
                    // In add mode the right button unchecks every row. The left button is disabled
                    // to match, because nothing is checked any more.
                    simpleListFragment.selectAll(false);
                }
                buttonFragment.enableLeftButton(false);


            } else { // 블렌딩 시작하기의 goStore버튼

                // In select mode the right button shows the store dialog instead.
                showCustomerPromotionPopup();
            }

            break;

        default:
            break;
        }
    }

    private void showCustomerPromotionPopup(){

        // An alert with a positive button. The go_store button opens the Play Store and then
        // dismisses; confirm only dismisses.
        final CommonDialog commonDialog = new CommonDialog(BlendingListActivity.this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_POSITOVE_BUTTON);

        final View.OnClickListener onLbuttonListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        };

        final View.OnClickListener onRbuttonListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                CommonUtils.goPlaystore(BlendingListActivity.this);
                commonDialog.dismiss();
            }
        };

        commonDialog.setDialog(R.string.free_info_blendingplayer, R.string.go_store,
                onRbuttonListener, R.string.confirm, onLbuttonListener);

        commonDialog.setSubText(R.string.free_info_items, null);

        commonDialog.show();
    }
	/**
	 * 블렌딩 엑티비티로 넘어간다.
	 */
	private void startBlendingActivity() {
		Intent intent = new Intent(this, BlendingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Sconfig.BUNDLE_autoPlay, true);

		// The db id is forwarded only in add mode, when the player passed items and a stored id
		// exists.
		if (MODE_ADD_BLENDING_ITEM == screenType && 0 < blendingListFromPlayer.size() && -1 != myblendingDbId) {
			intent.putExtra(Sconfig.BUNDLE_dbId, myblendingDbId);
		}

		SimpleListFragment gridFrag = (SimpleListFragment) getFragmentManager()
				.findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
		ArrayList<CommonMusicItemData> datas = gridFrag.getAllList();
		ArrayList<BlendingItemData> blendingList = new ArrayList<BlendingItemData>();

		// Walks only the common length of rows and items, and takes each checked row's item by
		// position. For example, rows 0 and 2 checked gives blendingList = [blendingItems[0],
		// blendingItems[2]]. Those rows' playing flags are cleared.
		int minCount = Math.min(datas.size(), blendingItems.size());
		for (int i=0; i<minCount; i++) {
			CommonMusicItemData commonMusicItemData = datas.get(i);
			if (commonMusicItemData.isSelected()) {
				BlendingItemData data = blendingItems.get(i);
				blendingList.add(data);
				if(commonMusicItemData.isPlaying()){
					commonMusicItemData.setIsPlaying(false);
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Sconfig.BUNDLE_listArray, blendingList);
		intent.putExtra("bundle", bundle);
		// After handing off, add mode reverts to select mode, so the screen comes back showing the
		// select-mode buttons.
		if (MODE_ADD_BLENDING_ITEM == screenType) {
			buttonFragment.setButtons(R.string.blending, R.string.my_blending,
					R.drawable.btn_blending_now,
					R.drawable.btn_st_my_blending);
			screenType = MODE_SELECT_BLENDING_ITEM;
		}
        // Resets the preview state before the launch: no selection, left button off and playback
        // stopped. All rows are unchecked once the launch has been started.
        selectedIndex = -1;
        buttonFragment.enableLeftButton(false);
        stopPlay();
		startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY);
		gridFrag.selectAll(false);
	}

    private void previewMusic(int idx){

        SimpleListFragment simpleListFragment = (SimpleListFragment) getFragmentManager()
                .findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);

        if (simpleListFragment != null) {

            ArrayList<CommonMusicItemData> commonMusicItemDatas = simpleListFragment.getAllList();
            // Taps outside the row range, or on an empty list, are ignored.
            if(null == commonMusicItemDatas || commonMusicItemDatas.isEmpty() || idx < 0 || idx >= commonMusicItemDatas.size()){
                return;
            }
            CommonMusicItemData itemData = commonMusicItemDatas.get(idx);
            // A playing row that was just unchecked stops and loses its flag. A checked row
            // restarts the preview from that row. An unchecked row that is not playing changes
            // nothing.
            if(itemData.isPlaying() && !itemData.isSelected()){
                stopPlay();
                itemData.setIsPlaying(false);
                simpleListFragment.setListArray(commonMusicItemDatas);
            }
            else if(itemData.isSelected()){
                if(AudioTrackTaskManager.isBlendingPlayerPlaying()){
                    stopPlay();
                }
                selectedIndex = idx;
                makeTrackData();
                conditionalPlayerPlay(AudioTrackData.PLAYER_BLENDING, selectedIndex);

            }
        }
    }
    
	public void showToast(int message) {
		// The previous toast is cancelled before a new one is shown, so quick repeated taps do not
		// queue messages.
		if (toast == null) {
			toast = new Toast(this);
		}
		toast.cancel();
		toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

    @Override
    public void listClickEvent(int index, int number) {
        // number is the count of checked rows. A pick refused at the limit (the tapped row stays
        // unchecked) only shows a toast, and the button state and preview still update.
        SimpleListFragment listFrag = (SimpleListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
        if(number == MAX_BLENDING_NUMBER && !listFrag.getAllList().get(index).isSelected()){
            showToast(R.string.max_blending_number_reached);
        }
        // The left button is enabled exactly when at least one row is checked.
        if(number == 0 ){
            buttonFragment.enableLeftButton(false);
        }
        else{
            buttonFragment.enableLeftButton(true);
        }
        previewMusic(index);
    }
    
    
    public void updateUI(){
        SimpleListFragment listFrag = (SimpleListFragment) getFragmentManager()
                .findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
        if (listFrag != null) {
            ArrayList<CommonMusicItemData> list = listFrag.getAllList();
            if(null != list && list.size() > 0){
                // Clears the playing flag on the previewed row. This relies on selectedIndex
                // pointing at a valid row.
                if(list.get(selectedIndex).isPlaying()){
                    list.get(selectedIndex).setIsPlaying(false);
                    listFrag.setListArray(list);
                }
            }
        }
    }


}
