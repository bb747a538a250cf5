/*
 * Runs four fog image animations in the inflated layout. fogView and fog03View start immediately,
 * and each moves on to a second resource (fog_a_02 or fog_b_02) when its first animation ends.
 * fog02View and fog04View begin those same second resources together after 25 seconds through one
 * Handler post. onDestroyView clears all four.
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
 * 프래그먼트 안개 애니메이션
 *
 */

public class AnimationFogFragment extends Fragment {

    private View bodyView;
    private ImageView fogView;
    private ImageView fog03View;
    private ImageView fog02View;
    private ImageView fog04View;

    private Context context;

    private Animation fogAni;
    private Animation fogAni2;
    private Animation fogAni3;
    private Animation fogAni4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context     = inflater.getContext();
        bodyView    = inflater.inflate(R.layout.fragment_animation_fog, container, false);

        return bodyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The view passed in is the one returned by onCreateView, so lookups go through it rather
        // than bodyView.
        showAnimation(view);
    }

    private void showAnimation(View view){
        fogView     = (ImageView)view.findViewById(R.id.fog_view);
        fog02View   = (ImageView)view.findViewById(R.id.fog02_view);
        fog03View   = (ImageView)view.findViewById(R.id.fog03_view);
        fog04View   = (ImageView)view.findViewById(R.id.fog04_view);

        fogAni = AnimationUtils.loadAnimation(context, R.anim.fog_a_01);
        fogAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The replacement is loaded fresh with no listener, so fogView changes animation
                // only once. The field now points to the running fog_a_02.
                fogAni = AnimationUtils.loadAnimation(context, R.anim.fog_a_02);
                fogView.startAnimation(fogAni);
            }
        });

        // This is loaded now but not started until the delayed post. fog02View and fogView then
        // play separate instances of fog_a_02, each with its own timing.
        fogAni2 = AnimationUtils.loadAnimation(context, R.anim.fog_a_02);

        fogAni3 = AnimationUtils.loadAnimation(context, R.anim.fog_b_01);
        fogAni3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the same one-time switch for fog03View, from fog_b_01 to a new fog_b_02
                // instance.
                fogAni3 = AnimationUtils.loadAnimation(context, R.anim.fog_b_02);
                fog03View.startAnimation(fogAni3);
            }
        });

        fogAni4 = AnimationUtils.loadAnimation(context, R.anim.fog_b_02);

        fogView.setVisibility(View.VISIBLE);
        fogView.startAnimation(fogAni);

        fog03View.setVisibility(View.VISIBLE);
        fog03View.startAnimation(fogAni3);

        // 25000 ms after the view is created, both delayed layers appear and start in the same
        // Runnable, so they stay in step with each other.
        long offset = 25000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fog02View.setVisibility(View.VISIBLE);
                fog02View.startAnimation(fogAni2);

                fog04View.setVisibility(View.VISIBLE);
                fog04View.startAnimation(fogAni4);
            }
        }, offset);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops whatever animation each view holds, including the replacements started by the end
        // listeners.
        fogView.clearAnimation();
        fog02View.clearAnimation();
        fog03View.clearAnimation();
        fog04View.clearAnimation();
    }
}
