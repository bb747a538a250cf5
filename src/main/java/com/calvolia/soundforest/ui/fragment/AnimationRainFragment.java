/*
 * Animates five image views with the same rain_fall_01 resource, starting them at staggered times
 * so they do not move in step. The first view starts right after the view is created. The
 * shotImage helpers post the others on the main thread after 400, 800, 1600 and 2000 ms.
 * onDestroyView clears the animation on all five.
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
 *  Fragment Sound Animation Layer Class
 *
 */

public class AnimationRainFragment extends Fragment {

    private View bodyView;
    private ImageView aniView_01;
    private ImageView aniView_02;
    private ImageView aniView_03;
    private ImageView aniView_04;
    private ImageView aniView_05;

    private Context context;
    private Animation ani_01;
    private Animation ani_02;
    private Animation ani_03;
    private Animation ani_04;
    private Animation ani_05;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        bodyView = inflater.inflate(R.layout.fragment_animation_rain, container, false);

        return bodyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        showAnimation();
    }

    private void showAnimation(){
        aniView_01 = (ImageView)bodyView.findViewById(R.id.ani_view_01);
        aniView_02 = (ImageView)bodyView.findViewById(R.id.ani_view_02);
        aniView_03 = (ImageView)bodyView.findViewById(R.id.ani_view_03);
        aniView_04 = (ImageView)bodyView.findViewById(R.id.ani_view_04);
        aniView_05 = (ImageView)bodyView.findViewById(R.id.ani_view_05);

        // Five separate loads of one resource give each view its own Animation object. An
        // Animation keeps its own start time, so sharing one instance would pull the staggered
        // views into sync.
        ani_01 = AnimationUtils.loadAnimation(context, R.anim.rain_fall_01);
        ani_02 = AnimationUtils.loadAnimation(context, R.anim.rain_fall_01);
        ani_03 = AnimationUtils.loadAnimation(context, R.anim.rain_fall_01);
        ani_04 = AnimationUtils.loadAnimation(context, R.anim.rain_fall_01);
        ani_05 = AnimationUtils.loadAnimation(context, R.anim.rain_fall_01);

        // View 1 is the only one started without delay, at offset 0.
        aniView_01.setVisibility(View.VISIBLE);
        aniView_01.startAnimation(ani_01);
        // All four posts are queued at once, so each delay counts from this moment rather than
        // from the previous image. Image 5 starts 2000 ms in, not after 400+800+1600+2000 ms.
        shotImage02();
        shotImage03();
        shotImage04();
        shotImage05();
    }

    private void shotImage02(){
        long offset = 400;
        // A Handler built with no arguments binds to the current thread's looper, the main thread
        // here, so the Runnable can change view visibility.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_02.setVisibility(View.VISIBLE);
                aniView_02.startAnimation(ani_02);
            }
        }, offset);
    }
    private void shotImage03(){
        long offset = 800;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_03.setVisibility(View.VISIBLE);
                aniView_03.startAnimation(ani_03);
            }
        }, offset);
    }
    private void shotImage04(){
        // 1600 ms leaves the one longer gap, 800 ms after image 3. The other gaps between starts
        // are 400 ms.
        long offset = 1600;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_04.setVisibility(View.VISIBLE);
                aniView_04.startAnimation(ani_04);
            }
        }, offset);
    }

    private void shotImage05(){
        long offset = 2000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_05.setVisibility(View.VISIBLE);
                aniView_05.startAnimation(ani_05);
            }
        }, offset);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the animation on every view, including those started by the delayed posts.
        aniView_01.clearAnimation();
        aniView_02.clearAnimation();
        aniView_03.clearAnimation();
        aniView_04.clearAnimation();
        aniView_05.clearAnimation();
    }
}
