/*
 * One row of a music list, with rounded album art, a title, and an optional artist and play time.
 * setData picks the album-art source from the album id and shows or hides the optional texts using
 * bit flags in its type argument, so one view serves several list styles.
 */
package com.calvolia.soundforest.ui.view;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CommonListView extends LinearLayout{
	
	private Context context = null;
	DisplayImageOptions options;	
	private int listType;
	
	private View listView;
	private ImageView albumArt;
	private TextView songName;
	private TextView singer;
	private TextView playtime;
	
	public CommonListView(Context context, boolean viewtype, int position, int listType) {
		super(context);
		this.context = context;	
		int imageRadius = context.getResources().getDimensionPixelSize(R.dimen.dimen_65); 
		// The same placeholder is used for loading, empty and failed loads, drawn with the
		// rounded-corner displayer.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.albumart_r) // 로딩시 디폴트 이미지
		.showImageForEmptyUri(R.drawable.albumart_r) // URL에이미지 없을때 디폴트 이미지
		.showImageOnFail(R.drawable.albumart_r) // 실패시 디폴트 이미지
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(imageRadius))		
		.build();
		
		this.context = context;	
		inflate(context, R.layout.item_common_list, this);
		// Container whose selected state drives the row highlight.
		listView = findViewById(R.id.list_view);
		albumArt = (ImageView)findViewById(R.id.album_art);
		songName = (TextView)findViewById(R.id.title);
		singer = (TextView)findViewById(R.id.singer);
		playtime = (TextView)findViewById(R.id.playtime);
	};
	
	public void setData(CommonMusicItemData data, int position, boolean viewtype, int type){
		
		//albumId -2 : asset 앨범아트 사용
		if(Sconfig.READ_ALBUMART_FROM_RAW == data.getAlbumId()){	
			// Asset art is looked up by the file name rather than the album id.
			String albumArtUri = CommonUtils.getAlbumArtUriSetingFromAsset(data.getFileName());
	    	ImageLoader.getInstance().displayImage(albumArtUri, albumArt,options,null);
		}else{
	    	// Any other id is treated as a media store album id and appended to the album-art URI.
	    	Uri imageUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, data.getAlbumId());
	    	ImageLoader.getInstance().displayImage(imageUri.toString(), albumArt,options,null);
		}
	    
	    songName.setText(data.getSongTitle());	
	    	
	    //재생시간 표시 플래그 (8)
	    if((type & Sconfig.MUSIC_ADAPTER_SHOW_TIME) > 0){
	    	playtime.setVisibility(View.VISIBLE);
	    	CommonUtils time = new CommonUtils();
	    	playtime.setText(time.getMillisecondsToPlaytime(context, data.getDuration()));
	    }else{
	    	// GONE means rows without a time take no space for it.
	    	playtime.setVisibility(View.GONE);
	    }
	    
		//가수 표시 플래그 (4)
		if((type & Sconfig.MUSIC_ADAPTER_SHOW_INFO) > 0){
			singer.setVisibility(View.VISIBLE);
			singer.setText(data.getArtist());
		}else{
			singer.setVisibility(View.GONE);
		}

		// Set on every bind so a reused row does not keep an earlier row's highlight.
		listView.setSelected(data.isSelected());
	};
	
	/**
	 * Only stores the flags; setData uses its own type argument instead.
	 */
	public void setListType(int type){
		listType = type;
	}
   
}
