/*
 * Title bar fragment that inflates a layout with a title text, a back image and a right-hand image
 * button, and offers setters that other code calls to change them. Every setter finds its child
 * view through titleView, so each one can only be called after onCreateView has run. Once the view
 * is created, the back image's touch area is enlarged.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;

public class TitleFragment extends Fragment implements View.OnClickListener{

	Context context;
	View titleView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	context = inflater.getContext();
    	// Kept in a field because every setter looks up its child views through it. Passing false
    	// for attachToRoot leaves attaching the view to the framework.
    	titleView = inflater.inflate(R.layout.fragment_title, container, false);
        return titleView; 
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
		ImageView backImage = (ImageView) titleView.findViewById(R.id.action_back);
		CommonUtils mCommonUtils = new CommonUtils();
		// Enlarges the tap area of the back image through CommonUtils.
		mCommonUtils.expandTouchableArea(backImage);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public void setTitle(int resId){
		((TextView)titleView.findViewById(R.id.title)).setText(resId);
	}
	
	public void setTitle(String title){
		((TextView)titleView.findViewById(R.id.title)).setText(title);
	}
	
	public void setTitleAlignCenter(){
		((TextView)titleView.findViewById(R.id.title)).setGravity(Gravity.CENTER);
	}
	
	/**
	 * The translucent background is only ever applied, never removed, so passing false keeps
	 * whatever background is already set.
	 */
	public void setTitle(int resId, boolean bAlphaBg){
		if(bAlphaBg){
			titleView.setBackgroundResource(R.color.BLACK_20);
		}
		setTitle(resId);
	}

	/**
	 * Same as calling setTitle(int) and then setRightActionButton(int).
	 */
	public void setTitle(int title, int btn_image){
		setTitle(title);
		ImageView rightButton = (ImageView)titleView.findViewById(R.id.action_r_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(btn_image);
	}
	
	public void setRightActionButton(int btn_image){
		ImageView rightButton = (ImageView)titleView.findViewById(R.id.action_r_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(btn_image);
	}
	
	/**
	 * Changes only the selected state; it does not change visibility or the image.
	 */
	public void setRightActtionButtonSelected(boolean bSelected){
		ImageView rightButton = (ImageView)titleView.findViewById(R.id.action_r_button);
		rightButton.setSelected(bSelected);
	}
	
	/**
	 * Unlike the other right-button methods, this one checks that the button exists, so it does
	 * nothing if the layout has none. GONE also frees the button's space in the bar.
	 */
	public void rightActionButtonVisible(boolean bVisible){
		ImageView rightButton = (ImageView)titleView.findViewById(R.id.action_r_button);
		if(rightButton != null){
			if(bVisible){
				rightButton.setVisibility(View.VISIBLE);
			}else{
				rightButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Enables or disables the right button without changing its visibility.
	 */
	public void rightActionButtonEnable(boolean bEnable){
		ImageView rightButton = (ImageView)titleView.findViewById(R.id.action_r_button);
		rightButton.setEnabled(bEnable);
	}
	
    /**
     * Uses GONE, so hiding the back image also frees its space in the bar.
     */
    public void leftActionButtonVisible(boolean bVisible){
		ImageView leftButton = (ImageView)titleView.findViewById(R.id.action_back);
		if(bVisible){
			leftButton.setVisibility(View.VISIBLE);
		}else{
			leftButton.setVisibility(View.GONE);
		}
	}
    
}
