/*
 * One row of the blending list, showing a sound's album art, title, play time and a volume bar.
 * When the bar is released, its value is sent to the host activity through setBlendingVolume
 * together with the row's current position. The volume icon switches between the off and normal
 * images depending on whether the value is zero. setData binds a BlendingItemData to the row and
 * also moves a reused row to its new position.
 */
package com.calvolia.soundforest.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.ui.BasePlayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BlendingListView extends LinearLayout{

	private CommonUtils utils = new CommonUtils();
	
	private ImageView albumArt;
	private TextView songName;
	private TextView playtime;
	
	private ImageView volumeIcon;
	private SeekBar volume;
	
	/**
	 * Index sent to the host activity when the volume bar is released; setData updates it.
	 */
	private int itemPosition = 0;
	private Context context = null;
	
	private DisplayImageOptions options;
	
	public BlendingListView(Context context, boolean viewtype, int position) {
		super(context);
		this.context = context;
		itemPosition = position;
		// Corner radius for the rounded album art, taken from a dimension resource.
		int imageRadius = context.getResources().getDimensionPixelSize(R.dimen.dimen_65); 
		// The same placeholder is used for loading, empty and failed images, and results are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.albumart_r) // 로딩시 디폴트 이미지
		.showImageForEmptyUri(R.drawable.albumart_r) // URL에이미지 없을때 디폴트 이미지
		.showImageOnFail(R.drawable.albumart_r) // 실패시 디폴트 이미지
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(imageRadius))
		.build();
		
		// Inflates into this layout, so the findViewById calls below search the inflated children.
		inflate(context, R.layout.item_blending_play, this); 
		
		albumArt = (ImageView)findViewById(R.id.album_art);
		songName = (TextView)findViewById(R.id.title);
		playtime = (TextView)findViewById(R.id.playtime);
		volumeIcon = (ImageView)findViewById(R.id.volume_icon);
		volume = (SeekBar)findViewById(R.id.player_volumebar);
		// The bar's upper bound comes from CommonUtils.getMaxVolume, so its progress can be passed
		// on as a volume level.
		volume.setMax(CommonUtils.getMaxVolume(this.context));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The volume is sent only when the drag ends, not on each progress change. The row's
			// context must be a BasePlayActivity, or the cast throws.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				((BasePlayActivity)context).setBlendingVolume(itemPosition, seekBar.getProgress());
				// Zero progress shows the muted icon, and any other value shows the normal one.
				if(seekBar.getProgress() == 0)	volumeIcon.setBackgroundResource(R.drawable.btn_volume_off);
				else	volumeIcon.setBackgroundResource(R.drawable.btn_volume);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	};
	
	public void setData(BlendingItemData data, int position, boolean viewtype){
		// A recycled row takes the position it is bound to now, so its volume bar sets that sound.
		itemPosition = position;
		// A row whose item has an empty file name keeps the content it already showed.
		if(!TextUtils.isEmpty(data.getFileName())){
			String albumArtUri = CommonUtils.getAlbumArtUriSetingFromAsset(data.getFileName());
	    	ImageLoader.getInstance().displayImage(albumArtUri, albumArt,options,null);
	    	songName.setText(data.getTitle());
	    	playtime.setText(utils.getMillisecondsToPlaytime(context, data.getDuration()));
	    	// setProgress does not fire onStopTrackingTouch, so binding a row sends no volume back
	    	// to the activity.
	    	volume.setProgress(data.getPrefVolume());
	    	if(data.getPrefVolume() == 0) volumeIcon.setBackgroundResource(R.drawable.btn_volume_off);
	    	else volumeIcon.setBackgroundResource(R.drawable.btn_volume);
		}
	};
	
    public void setChecked(boolean isChecked){
    }
    

}
