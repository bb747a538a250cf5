/*
 * One row of a simple list, showing a title with a leading icon, a spinning indicator while the
 * item is playing, and a selected state for highlighting.
 */
package com.calvolia.soundforest.ui.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;

public class SimpleListView extends LinearLayout{
	
	private View listView;
	private TextView listItem;
	private ImageView listIcon;

	public SimpleListView(Context context, boolean viewtype, int position, int listType) {
		super(context);
		inflate(context, R.layout.item_simple_list, this);
		listView = findViewById(R.id.list_view);
		listItem = (TextView)findViewById(R.id.list_item);
		listIcon = (ImageView)findViewById(R.id.list_icon);
	};

	public void setData(CommonMusicItemData data, int position, boolean viewtype, int listType){
		
		listItem.setText(data.getSongTitle());
		// Here the album id field carries a drawable resource id, cast to int. A value of 0 gives
		// no icon, and the three zeros leave the top, right and bottom sides empty.
		listItem.setCompoundDrawablesWithIntrinsicBounds(
				(int)data.getAlbumId(), 0, 0, 0); //icon 설정
		
		if(data.isPlaying()){
			listIcon.setVisibility(View.VISIBLE);
			// The indicator's drawable must be Animatable or the cast throws; start runs its
			// animation.
			Animatable iconRotate = (Animatable)listIcon.getDrawable();
			iconRotate.start();
		}else{
			listIcon.setVisibility(View.GONE);
		}		
		listView.setSelected(data.isSelected()); //selector 설정
	};
}
