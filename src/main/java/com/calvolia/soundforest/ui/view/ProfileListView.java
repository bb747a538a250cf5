/*
 * One row of the profile list. A radio image shows whether the profile is selected, next to its
 * name and a frequency and adjust value formatted by a string resource. The detail arrow appears
 * only on the selected row, and only when viewtype is false and the data does not ask to hide it.
 */
package com.calvolia.soundforest.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;

/**
 * 프로파일 리스트
 *
 */
public class ProfileListView extends LinearLayout{
	
	private Context context = null;
	
	private ImageView btnRadio;
	private TextView profileName;
	private TextView frequencyInfo;
	private ImageView goDetailView;
	
	public ProfileListView(Context context, int position) {
		super(context);
		this.context = context;	
		inflate(context, R.layout.item_profile, this);
		btnRadio = (ImageView)findViewById(R.id.btn_radio);
		profileName = (TextView)findViewById(R.id.name);
		frequencyInfo = (TextView)findViewById(R.id.frequency);
		goDetailView = (ImageView)findViewById(R.id.go_detail);
	};

	public void setData(ProfileItemData data, int position, boolean viewtype){
		
		btnRadio.setSelected(data.isSeclected());
		profileName.setText(data.getName());
		// getString places the frequency and adjust values into the resource's format.
		frequencyInfo.setText(String.format(context.getResources().getString(R.string.profile_value, data.getFrequency(), data.getAdjust())));
		
		//hide arrow
		if(viewtype){
			goDetailView.setVisibility(View.GONE);
		}else{
			if(data.isSeclected()){
				if(data.getHideArrow()){
					goDetailView.setVisibility(View.GONE);			
				}else{
					goDetailView.setVisibility(View.VISIBLE);
				}
				CommonUtils commonUtils = new CommonUtils();
				// The arrow's tap area is enlarged by 20 only on the selected row, which is the
				// only row where it can be shown.
				commonUtils.expandTouchableArea(goDetailView, 20);
			}else{
				goDetailView.setVisibility(View.GONE);	
			}
		}
	}
}
