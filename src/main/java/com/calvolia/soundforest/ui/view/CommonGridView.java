/*
 * One grid cell for either a playlist folder or an asset-backed item, chosen by the type string
 * passed to setData. For playlists, the add-folder entry shows only an add image over the cell.
 * Other folders show album art from the media store, or a default image when the album id is the
 * default one. For other items, album art comes from the asset named by the file name, and an
 * empty file name shows a default image with a fixed message. Each path ends by setting the cell's
 * selected state from the data.
 */
package com.calvolia.soundforest.ui.view;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonGridView extends FrameLayout{
	
	private Context context = null;
	/**
	 * Default image for loading, empty and failed loads, with no rounded displayer, unlike the
	 * list rows.
	 */
	DisplayImageOptions options;
	
	private ImageView albumArt;
	private ImageView alphaCover;
	private TextView folderName;
	
	//포커스용 배경
	private View gridView;
	
	public CommonGridView(Context context, int viewtype, int position) {
		super(context);
		this.context = context;
		inflate(context, R.layout.item_common_grid, this);
		
		// Container whose selected state drives the focus background.
		gridView = findViewById(R.id.play_folder_grid_view);
		albumArt = (ImageView)findViewById(R.id.album_art);
		alphaCover = (ImageView)findViewById(R.id.alpha_cover);
		folderName = (TextView)findViewById(R.id.folder_info_title);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.albumart_01) // 로딩시 디폴트 이미지
		.showImageForEmptyUri(R.drawable.albumart_01) // URL에이미지 없을때 디폴트 이미지
		.showImageOnFail(R.drawable.albumart_01) // 실패시 디폴트 이미지
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
	};
	
	public void setData(CommonMusicItemData data, int position, boolean viewtype, String type){

		if(Sconfig.DATA_TYPE_PlaylistItemData == type){
			
			//폴더 추가 항목 (playlistId -2)
			if( Sconfig.PLAYLIST_ID_ADD == data.getPlaylistId() ){
				Slog.i("GridView","ADD_FOLDER");
				alphaCover.setImageResource(R.drawable.gridview_add);
				alphaCover.setBackgroundResource(R.drawable.list_item_selector_grid_2);
				// Art and name are hidden here and made visible again in the other branch, so a
				// reused cell switches back correctly.
				albumArt.setVisibility(View.GONE);
				folderName.setVisibility(View.GONE);
			}else{
				Slog.i("GridView","OTHER"+"-data="+data);
				
				albumArt.setVisibility(View.VISIBLE);
				folderName.setVisibility(View.VISIBLE);
					// Clears the add image that the add entry may have left on a reused cell.
					alphaCover.setImageResource(R.color.TRANSPARENT);
					alphaCover.setBackgroundResource(R.drawable.list_item_selector_grid);
					albumArt.setImageResource(R.drawable.list_item_selector_grid);
						if(Sconfig.DEFAULT_ALBUMART_ID == data.getAlbumId()){
							//AlbumArtId가 없는 경우 기본 Background
							ImageLoader.getInstance().cancelDisplayTask(albumArt);
							albumArt.setBackgroundResource(R.drawable.albumart_01);
						}else{
					    	// Builds the media store album-art URI by appending the album id, so
					    	// id 7 becomes the base URI followed by "/7".
					    	Uri imageUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, data.getAlbumId());
					    	ImageLoader.getInstance().displayImage(imageUri.toString(), albumArt,options,null);
						}
					folderName.setText(data.getSongTitle());
			}
			
		}else{
			
			// Non-playlist items take their art from the asset named by the file name.
			if(!TextUtils.isEmpty(data.getFileName())){
				String albumArtUri = CommonUtils.getAlbumArtUriSetingFromAsset(data.getFileName());
		    	ImageLoader.getInstance().displayImage(albumArtUri, albumArt,options,null);
		    	folderName.setText(data.getSongTitle());
			}else{
				albumArt.setBackgroundResource(R.drawable.albumart_01);
				// An empty file name means there is nothing to show, so a fixed message replaces
				// the title.
				folderName.setText(R.string.no_today_blending_item);
			}
		}
		
		// Applied on every path, so the cell's highlight always follows the data.
		gridView.setSelected(data.isSelected());
	};

}
