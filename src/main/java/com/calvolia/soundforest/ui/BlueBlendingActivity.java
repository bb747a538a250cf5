/*
 * Shows the stored blue blendings from DatabaseManager in a CommonGridFragment. Tapping an item
 * whose first slot is non-empty opens BlueBlendingListActivity with that item, autoplay and its db
 * id. Unless that item is today's blending, AudioTrackTaskManager also receives the other
 * blendings' db ids in list order as a sequence, with a start index. When the therapy or widget
 * player is already playing, the list screen opens at once, and a finish result from it closes
 * this screen too.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.ui.fragment.CommonGridFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;

public class BlueBlendingActivity extends Activity implements CommonGridFragment.onGridClickEventListener, CommonGridFragment.onGridLongClickEventListener {

	/**
	 * Loaded once in attatchGridFragment. Grid click indices are positions in this list.
	 */
	private ArrayList<MyBlendingItemData> blendingList = new ArrayList<MyBlendingItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blue_blending);

		View playerView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, playerView);

		// 상단 타이틀 설정
		TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragmant.setTitle(R.string.sound_therapy);

		attatchGridFragment();
		
	    // Skips the grid and goes straight to the list screen while something is already playing.
	    if(AudioTrackTaskManager.isTherapyPlayerPlaying() || AudioTrackTaskManager.isWidgetPlayerPlaying()){
	        Intent intent = new Intent(this, BlueBlendingListActivity.class);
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
	protected void onDestroy() {
		super.onDestroy();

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

	/**
	 * BlendingItem 들이 있는 GridFragment 를 UI 에 붙여준다.
	 */
	private void attatchGridFragment() {  

		// 블렌딩 리스트를 가져온다.
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		// The database is opened, read and closed right away.
		blendingList = dbMgr.getBlueBlendingItems();
		dbMgr.close();

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Sconfig.BUNDLE_data, blendingList);
		// The array type tells the grid which model class the parcelable list holds.
		bundle.putString(Sconfig.BUNDLE_arrayType, Sconfig.DATA_TYPE_MyBlendingItemData);

		Fragment fragment = new CommonGridFragment();
		fragment.setArguments(bundle);

		getFragmentManager().beginTransaction().add(R.id.grid_view, fragment, Sconfig.TAG_PLAYLIST_GRID_LIST)
				.commit();
	}

	// BlueBlendingActivity 의 버튼 리스너
	public void onClickMethod(View v) {
		switch (v.getId()) {

		// 백버튼
		case R.id.action_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Long clicks are ignored.
	 */
	@Override
	public void gridLongClickEvent(int index, long playlist_id) {

	}

	@Override
	public void gridClickEvent(long index) {
		
		// Does nothing unless CommonUtils.isObbMounted returns true.
		if (CommonUtils.isObbMounted(this, true)){
	        MyBlendingItemData data = blendingList.get((int) index);
			// 하나라도 담겨 있다면 실행.
			if (!TextUtils.isEmpty(data.getItem01())) {
	            Intent intent = new Intent(this, BlueBlendingListActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putParcelable(Sconfig.BUNDLE_data, data);
	            intent.putExtra("bundle", bundle);
	            intent.putExtra(Sconfig.BUNDLE_autoPlay, true);
	            intent.putExtra(Sconfig.BUNDLE_dbId, data.getId());
	            // With SINGLE_TOP, an existing BlueBlendingListActivity instance at the top is
	            // reused.
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY);
	            
				int todayId = Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID);
				if(todayId != data.getId()){ // 오늘의 블렌딩이 아닐때
					int startIndex = 0; 
					
					ArrayList<Integer> dbIds = new ArrayList<Integer>();
					// dbIds leaves out today's blending. startIndex is the tapped item's position
					// in dbIds.
					for(int i=0; i<blendingList.size(); i++){
						int dbId = blendingList.get(i).getId();
						if(todayId != dbId){
							dbIds.add(dbId);
							
						}
						if(data.getId() == dbId){
							startIndex = dbIds.size() - 1;
						}
					}
					// Example: ids [5, 7, 9], today's id 7 and tapped id 9 give dbIds [5, 9] and
					// startIndex 1.
					AudioTrackTaskManager.setSequenceList(dbIds);
					AudioTrackTaskManager.setSequenceIndex(startIndex);
				}
			}
		}
	}

}
