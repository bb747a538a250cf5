/*
 * Plays a sun-and-clouds scene in which five ImageViews each get a view animation. The sun and the
 * second cloud start at once, and the other clouds start later from Handler callbacks.
 * onCreateView must store context and bodyView before onViewCreated runs the show methods.
 * onDestroyView cancels all five animations and clears them from their views.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calvolia.soundforest.lite.R;

public class AnimationSunFragment extends Fragment {
    private Context context;
    private View bodyView;

    private ImageView aniView_01;
    private ImageView aniView_02;
    private ImageView aniView_03;
    private ImageView aniView_04;
    private ImageView aniView_05;

    private Animation ani_a_01;
    private Animation ani_a_02;
    private Animation ani_a_03;
    private Animation ani_a_04;
    private Animation ani_a_05;

    public AnimationSunFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        bodyView = inflater.inflate(R.layout.fragment_animation_sun, container, false);
        return bodyView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAnimation();
    }

    /************************************************************************************
     *  Animation Functions
     ************************************************************************************/

    private void showAnimation() {
        // Timeline: views 1 and 3 start at 0 ms, view 4 at 5000 ms, and views 2 and 5 at 10000 ms.
        showAnimation1();
        showAnimation2();
        showAnimation3();
        showAnimation4();
    }

    private void showAnimation1() {
        //Sun
        aniView_01 = (ImageView) bodyView.findViewById(R.id.ani_view_01);
        ani_a_01 = AnimationUtils.loadAnimation(context, R.anim.sunny_01);
        aniView_01.setVisibility(View.VISIBLE);
        aniView_01.startAnimation(ani_a_01);
    }

    private void showAnimation2() {
        //Cloud 01
        aniView_02 = (ImageView) bodyView.findViewById(R.id.ani_view_02);
        // This loads sunny_01, the same resource the sun uses, into a separate Animation object
        // for this view.
        ani_a_02 = AnimationUtils.loadAnimation(context, R.anim.sunny_01);
        Handler handle = new Handler();
        // A Handler created without a Looper posts to the UI thread here, so the delayed runnable
        // may change the view.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_02.setVisibility(View.VISIBLE);
                aniView_02.startAnimation(ani_a_02);
            }
        }, 10000);
    }

    private void showAnimation3() {
        //Cloud 02
        aniView_03 = (ImageView) bodyView.findViewById(R.id.ani_view_03);
        // sunny_02 is loaded three times, once each for views 3, 4 and 5, so each view runs its
        // own Animation instance.
        ani_a_03 = AnimationUtils.loadAnimation(context, R.anim.sunny_02);
        aniView_03.setVisibility(View.VISIBLE);
        aniView_03.startAnimation(ani_a_03);
    }

    private void showAnimation4() {
        //Cloud 03
        aniView_04 = (ImageView) bodyView.findViewById(R.id.ani_view_04);
        ani_a_04 = AnimationUtils.loadAnimation(context, R.anim.sunny_02);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_04.setVisibility(View.VISIBLE);
                aniView_04.startAnimation(ani_a_04);
            }
        }, 5000);
        //Cloud 04
        aniView_05 = (ImageView) bodyView.findViewById(R.id.ani_view_05);
        ani_a_05 = AnimationUtils.loadAnimation(context, R.anim.sunny_02);
        Handler handle5 = new Handler();
        handle5.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_05.setVisibility(View.VISIBLE);
                aniView_05.startAnimation(ani_a_05);
            }
        }, 10000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each Animation is cancelled first and then cleared from its view. All ten calls use
        // fields that only showAnimation assigns.
        ani_a_01.cancel();
        ani_a_02.cancel();
        ani_a_03.cancel();
        ani_a_04.cancel();
        ani_a_05.cancel();
        aniView_01.clearAnimation();
        aniView_02.clearAnimation();
        aniView_03.clearAnimation();
        aniView_04.clearAnimation();
        aniView_05.clearAnimation();
    }
}
