/*
 * Builds a bottom bar with left, center and right buttons, each made of a container, a TextView
 * and an ImageView. The text and image views are looked up once in onCreateView. Fragment
 * arguments can preset the bar through an int array, and the host can then change labels, images
 * and enabled states through the public methods. Every public method works on views found in
 * onCreateView, so it may be called only after that has run.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;

/*
 * Bottom Button Fragment class 
 */
public class BottomButtonFragment extends Fragment {
	/**
	 * This is the root of the inflated layout, and each button's container is found through it by
	 * id.
	 */
	LinearLayout buttonView;
	ImageView    leftImageView;
	TextView     leftTextView;
	ImageView    centerImageView;
	TextView     centerTextView;
	ImageView    rightImageView;
    TextView     rightTextView;
    Context      context;

    public BottomButtonFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = inflater.getContext();
        buttonView = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_button, container, false);
        leftTextView = (TextView) buttonView.findViewById(R.id.btn_left_text);
        centerTextView = (TextView) buttonView.findViewById(R.id.btn_center_text);
        rightTextView = (TextView) buttonView.findViewById(R.id.btn_right_text);
        leftImageView = (ImageView) buttonView.findViewById(R.id.btn_left_image);
        centerImageView = (ImageView) buttonView.findViewById(R.id.btn_center_image);
        rightImageView = (ImageView) buttonView.findViewById(R.id.btn_right_image);

        // The array layout is [leftText, rightText, leftImage, rightImage], optionally followed by
        // [leftEnabled, rightEnabled]. For example, {t1, t2, i1, i2, 1, 0} sets both sides,
        // enables the left button and disables the right. The array must hold at least four
        // entries.
        Bundle args = getArguments();
        if (args != null) {
            int[] reslist = args.getIntArray(Sconfig.BUNDLE_intArray);
            this.setButtons(reslist[0],reslist[1],reslist[2],reslist[3]);
            // Entries 4 and 5 are read only when both exist, so a five-entry array leaves the
            // enabled states untouched. Any value other than 1 disables the button.
            if (reslist.length >= 6) {
                this.enableLeftButton(1 == reslist[4]);
                this.enableRightButton(1 == reslist[5]);
            }
        }

        return buttonView;
    }
    //setButtons without center button
    public void setButtons(int leftTextId, int rightTextId,
                         int leftImageId, int rightImageId) {
        leftTextView.setText(leftTextId);
        rightTextView.setText(rightTextId);
        // Images are applied as background resources, not as the ImageView's source.
        leftImageView.setBackgroundResource(leftImageId);
        rightImageView.setBackgroundResource(rightImageId);
        // GONE also removes the center button from layout, so it takes no space.
        buttonView.findViewById(R.id.btn_center).setVisibility(View.GONE);
    }
    //setButtons with center button
    public void setButtons(int leftTextId, int centerTextId, int rightTextId,
            				int leftImageId, int centerImageId, int rightImageId) {
        // This undoes the GONE set by the four-argument setButtons.
        buttonView.findViewById(R.id.btn_center).setVisibility(View.VISIBLE);
    	leftTextView.setText(leftTextId);
    	centerTextView.setText(centerTextId);
        rightTextView.setText(rightTextId);
        leftImageView.setBackgroundResource(leftImageId);
        centerImageView.setBackgroundResource(centerImageId);
        rightImageView.setBackgroundResource(rightImageId);
   }

    /**
     * Only the left label and image change. The center button's visibility and all enabled states
     * stay as they were.
     */
    public void setLeftButton(int textId, int imageId) {
        leftTextView.setText(textId);
        leftImageView.setBackgroundResource(imageId);
    }

    /**
     * The container and its two child views all receive the same enabled flag.
     */
    public void enableLeftButton(boolean enabled) {
        buttonView.findViewById(R.id.btn_left).setEnabled(enabled);
        leftTextView.setEnabled(enabled);
        leftImageView.setEnabled(enabled);
    }

    public void enableCenterButton(boolean enabled) {
        buttonView.findViewById(R.id.btn_center).setEnabled(enabled);
        centerTextView.setEnabled(enabled);
        centerImageView.setEnabled(enabled);
    }

    public void enableRightButton(boolean enabled) {
        buttonView.findViewById(R.id.btn_right).setEnabled(enabled);
        rightTextView.setEnabled(enabled);
        rightImageView.setEnabled(enabled);
    }

    /**
     * This has the same effect as calling the left, center and right enable methods in turn.
     */
    public void enableButtons(boolean left, boolean center, boolean right) {
        buttonView.findViewById(R.id.btn_left).setEnabled(left);
        leftTextView.setEnabled(left);
        leftImageView.setEnabled(left);
        buttonView.findViewById(R.id.btn_center).setEnabled(center);
        centerTextView.setEnabled(center);
        centerImageView.setEnabled(center);
        buttonView.findViewById(R.id.btn_right).setEnabled(right);
        rightTextView.setEnabled(right);
        rightImageView.setEnabled(right);
    }
}
