/*
 * Plays four image animations from the cloud_01 to cloud_04 resources in the fragment's inflated
 * layout. Views 1 and 3 start as soon as the view is created. Each of them switches once to a
 * second resource when its first run ends. Views 2 and 4 start after 20 and 40 seconds through
 * main-thread Handler posts. onDestroyView clears the animation on all four views.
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

/**
 * 프래그먼트 구름 애니메이션
 *
 */
public class AnimationCloudFragment extends Fragment {

    private View bodyView;
    private ImageView aniView_01;
    private ImageView aniView_02;
    private ImageView aniView_03;
    private ImageView aniView_04;

    private Context context;
    private Animation ani_a_01;
    private Animation ani_a_02;
    private Animation ani_a_03;
    private Animation ani_a_04;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater's context is kept so the showAnimation helpers can load animation resources
        // later.
        context = inflater.getContext();
        bodyView = inflater.inflate(R.layout.fragment_animation_cloud, container, false);

        return bodyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        showAnimation();
    }

    /**
     * Each helper looks up its own view and animation, so this order only decides which starts and
     * Handler posts happen first.
     */
    private void showAnimation(){
        showAnimation1();
        showAnimation2();
        showAnimation3();
        showAnimation4();
    }

    private void showAnimation1(){
        aniView_01 = (ImageView)bodyView.findViewById(R.id.ani_view_01);
        ani_a_01 = AnimationUtils.loadAnimation(context, R.anim.cloud_01);

        ani_a_01.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished animation is replaced by a freshly loaded cloud_02 with no
                // listener, so this switch happens only once. View 1 then plays the same resource
                // that view 2 starts later.
                ani_a_01.cancel();
                ani_a_01 = AnimationUtils.loadAnimation(context, R.anim.cloud_02);
                aniView_01.startAnimation(ani_a_01);
            }
        });
        aniView_01.setVisibility(View.VISIBLE);
        aniView_01.startAnimation(ani_a_01);
    }
    private void showAnimation2(){
        aniView_02 = (ImageView) bodyView.findViewById(R.id.ani_view_02);
        ani_a_02 = AnimationUtils.loadAnimation(context, R.anim.cloud_02);

        // At 20000 ms, view 2 runs no animation until 20 seconds after the view is created, when
        // the post makes it visible and starts it.
        long offset = 20000;
        // A Handler built with no arguments uses the current thread's looper, here the main thread
        // running onViewCreated, so the Runnable may change the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_02.setVisibility(View.VISIBLE);
                aniView_02.startAnimation(ani_a_02);
            }
        }, offset);
    }
    private void showAnimation3(){
        aniView_03 = (ImageView)bodyView.findViewById(R.id.ani_view_03);
        ani_a_03 = AnimationUtils.loadAnimation(context, R.anim.cloud_03);
        ani_a_03.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the same one-time switch as for view 1: cloud_03 is followed by a new
                // cloud_04 with no listener, the resource that view 4 starts at 40 seconds.
                ani_a_03.cancel();
                ani_a_03 = AnimationUtils.loadAnimation(context, R.anim.cloud_04);
                aniView_03.startAnimation(ani_a_03);
            }
        });
        aniView_03.setVisibility(View.VISIBLE);
        aniView_03.startAnimation(ani_a_03);
    }
    private void showAnimation4(){
        aniView_04 = (ImageView) bodyView.findViewById(R.id.ani_view_04);
        ani_a_04 = AnimationUtils.loadAnimation(context, R.anim.cloud_04);

        // 40000 ms is twice the delay of view 2, which makes this the last cloud to appear.
        long offset = 40000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_04.setVisibility(View.VISIBLE);
                aniView_04.startAnimation(ani_a_04);
            }
        }, offset);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops each view's current animation, including the replacements started from the end
        // listeners.
        aniView_01.clearAnimation();
        aniView_02.clearAnimation();
        aniView_03.clearAnimation();
        aniView_04.clearAnimation();
    }
}
