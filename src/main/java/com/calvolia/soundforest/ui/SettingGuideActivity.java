/*
 * Shows a six-page guide in a ViewFlipper, with position dots and left and right arrows. pageIndex
 * records which page is shown and must stay in step with the flipper's displayed child.
 * showNextPage and showPreviousPage are the only code that moves the flipper. They are reached
 * from arrow clicks in onClickMethod and from horizontal swipes in onTouch, and each one also
 * updates the arrows and redraws the dots. The exit button closes the guide.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;

/**
 * Setting guide activity
 *
 */
public class SettingGuideActivity extends Activity implements View.OnTouchListener
{
	private ViewFlipper flipperView;
	private ImageView pos_dot_01;
	private ImageView pos_dot_02;
	private ImageView pos_dot_03;
	private ImageView pos_dot_04;
	private ImageView pos_dot_05;
	private ImageView pos_dot_06;
	private ImageView arrow_left;
	private ImageView arrow_right;
	/**
	 * X coordinate of the last ACTION_DOWN, compared against the ACTION_UP position to detect a
	 * swipe.
	 */
	private int downPosX = 0;
	/**
	 * Index of the displayed page, kept within 0..MAX_INDEX by the clamping in the two page
	 * methods.
	 */
	private int pageIndex = 0;
	/**
	 * Index of the last of the six pages added in onCreate; adding a page also needs this raised
	 * and another branch in updatePositionDot.
	 */
	private final int MAX_INDEX = 5;
	/**
	 * Horizontal movement, in the pixel units of MotionEvent.getX, that a drag must exceed to
	 * count as a swipe, so a plain tap flips nothing.
	 */
	private final int MIN_MOVE_LENGTH = 20;
	private CommonUtils utils = new CommonUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_guide);

		flipperView = (ViewFlipper) findViewById(R.id.flipper_view);
		// The flipper itself receives the touch events that onTouch turns into page changes.
		flipperView.setOnTouchListener(this);

		LinearLayout page01 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_01, null);
		LinearLayout page02 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_02, null);
		LinearLayout page03 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_03, null);
		LinearLayout page04 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_04, null);
		LinearLayout page05 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_05, null);
		LinearLayout page06 =
				(LinearLayout) View.inflate(this, R.layout.activity_setting_guide_page_06, null);

		// The order of addView sets the page order, and child 0 is shown first, which matches
		// pageIndex starting at 0.
		flipperView.addView(page01);
		flipperView.addView(page02);
		flipperView.addView(page03);
		flipperView.addView(page04);
		flipperView.addView(page05);
		flipperView.addView(page06);

		pos_dot_01 = (ImageView) findViewById(R.id.dot_01);
		pos_dot_02 = (ImageView) findViewById(R.id.dot_02);
		pos_dot_03 = (ImageView) findViewById(R.id.dot_03);
		pos_dot_04 = (ImageView) findViewById(R.id.dot_04);
		pos_dot_05 = (ImageView) findViewById(R.id.dot_05);
		pos_dot_06 = (ImageView) findViewById(R.id.dot_06);
		// Highlights the first dot to match the initial pageIndex of 0.
		updatePositionDot();

		arrow_left = (ImageView) findViewById(R.id.arrow_left);
		// There is no previous page at start, so the left arrow begins hidden.
		arrow_left.setVisibility(View.GONE);
		arrow_right = (ImageView) findViewById(R.id.arrow_right);
		utils.expandTouchableArea(arrow_right, 150);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{

		super.onDestroy();

	}
	private void showNextPage()
	{
		// Increment first, then clamp: on page 5 the index becomes 6, is set back to 5, and the
		// flipper is left alone. Without this check, ViewFlipper.showNext would wrap around to the
		// first page.
		pageIndex++;
		if(pageIndex>MAX_INDEX) {
			pageIndex=MAX_INDEX;
		}else{
			flipperView.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_left_in));
			flipperView.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_left_out));
			flipperView.showNext();
			// Reaching the last page hides the right arrow. Any other forward step means there is
			// now a previous page, so the left arrow is shown (for example, when going from 0 to
			// 1).
			if (pageIndex == MAX_INDEX) {
				arrow_right.setVisibility(View.GONE);
			} else {
				arrow_left.setVisibility(View.VISIBLE);
				utils.expandTouchableArea(arrow_left, 150);
			}
			updatePositionDot();
		}
	}

	private void showPreviousPage()
	{
		// Mirrors showNextPage: from page 0 the index drops to -1, is clamped to 0, and
		// showPrevious, which would otherwise wrap to the last page, is not called.
		pageIndex--;
		if(pageIndex<0) {
			pageIndex=0;
		}else{
			flipperView.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_right_in));
			flipperView.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_right_out));
			flipperView.showPrevious();
			// Reaching page 0 hides the left arrow; otherwise the right arrow is shown again,
			// since it may have been hidden on the last page.
			if (pageIndex == 0) {
				arrow_left.setVisibility(View.GONE);
			} else {
				arrow_right.setVisibility(View.VISIBLE);
				utils.expandTouchableArea(arrow_right, 150);
			}
			updatePositionDot();
		}
	}
	/**
	 * Gives exactly one dot, the one at pageIndex, the bg_oval_7_aade84 background and makes the
	 * other five white. An index outside 0–5 changes nothing.
	 */
	private void updatePositionDot()
	{
		if (pageIndex == 0)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_aade84);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_white);
		}
		else if (1 == pageIndex)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_aade84);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_white);
		}
		else if (2 == pageIndex)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_aade84);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_white);
		}
		else if (3 == pageIndex)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_aade84);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_white);
		}
		else if (4 == pageIndex)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_aade84);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_white);
		}
		else if (5 == pageIndex)
		{
			pos_dot_01.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_02.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_03.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_04.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_05.setBackgroundResource(R.drawable.bg_oval_7_white);
			pos_dot_06.setBackgroundResource(R.drawable.bg_oval_7_aade84);
		}

	}
	
	public void onClickMethod(View v)
	{
		switch (v.getId())
		{
		
		case R.id.exit_button:
			finish();
			break;
		case R.id.arrow_left:
			showPreviousPage();
			break;
		case R.id.arrow_right:
			showNextPage();
			break;

		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The start of a gesture only records the x position; the page decision is made on
		// release.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downPosX = (int)event.getX();
		}
		else if (MotionEvent.ACTION_UP == event.getAction())
		{
			int upPosX = (int)event.getX();
			// A rightward drag goes back and a leftward drag goes forward. For example, a down at
			// 100 and an up at 130 passes 130 > 120 and shows the previous page, while an up at
			// 110 triggers neither branch.
			if (upPosX > (downPosX + MIN_MOVE_LENGTH))
			{
				showPreviousPage();
			}
			else if ((upPosX + MIN_MOVE_LENGTH) < downPosX)
			{
				showNextPage();
			}
		}

		// Returning true, including for ACTION_DOWN, keeps the flipper receiving the rest of the
		// gesture, so the ACTION_UP arrives.
		return true;
	}

}
