/*
 * Runs a timed snowfall scene. After the view is inflated, seven ImageViews from the layout each
 * get their own view animation. One animation starts at once, and the rest start from Handler
 * callbacks at staggered delays. onCreateView must run first, because every show method reads the
 * context and bodyView it stores. The show methods keep each view and Animation in fields, so
 * onDestroyView can clear the animation from all seven views.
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

public class AnimationSnowFragment extends Fragment {
    /**
     * Both are set in onCreateView and read by every show method that onViewCreated starts.
     */
    private Context context;
    private View bodyView;

    /**
     * Each of these views carries one falling_snow animation. They are assigned by the show
     * methods and read again in onDestroyView.
     */
    private ImageView aniView_01;
    private ImageView aniView_02;
    private ImageView aniView_03;
    private ImageView aniView_04;
    private ImageView aniView_05;

    /**
     * These two views carry the drop effects that showSnowDrop schedules alongside the flakes.
     */
    private ImageView             viewDrop_01;
    private ImageView             viewDrop_02;

    /**
     * Each view gets its own loaded Animation instance, held here so it can still be started when
     * a delayed runnable fires.
     */
    private Animation ani_a_01;
    private Animation ani_a_02;
    private Animation ani_a_03;
    private Animation ani_a_04;
    private Animation ani_a_05;

    private Animation             anidrop_01;
    private Animation             anidrop_02;

    public AnimationSnowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        bodyView = inflater.inflate(R.layout.fragment_animation_snow, container, false);
        return bodyView;
    }

    /**
     * This runs after onCreateView has returned, so bodyView and context are already set when the
     * show methods look up views and load animations.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.showAnimation();
        this.showSnowDrop();
    }

    /************************************************************************************
     *  Animation Functions
     ************************************************************************************/

    private void showAnimation() {
        // The flake delays grow in 3-second steps: view 1 starts at 0 ms, view 2 at 3000, view 3
        // at 6000, view 4 at 9000 and view 5 at 12000.
        showAnimation1();
        showAnimation2();
        showAnimation3();
        showAnimation4();
    }
    
    private void showAnimation1() {
        aniView_01 = (ImageView) bodyView.findViewById(R.id.ani_view_01);
        ani_a_01 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_08);
        // Each view is made visible in the same step that starts its animation.
        aniView_01.setVisibility(View.VISIBLE);
        aniView_01.startAnimation(ani_a_01);
    }

    private void showAnimation2() {
        aniView_02 = (ImageView) bodyView.findViewById(R.id.ani_view_02);
        ani_a_02 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_02);
        // A Handler created with no Looper argument posts to the current thread's looper, which is
        // the UI thread during onViewCreated, so the runnable may touch views.
        Handler handle = new Handler();
        // The view and animation are looked up now, but they start only when the runnable fires
        // 3000 ms later, reading the fields at that moment.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_02.setVisibility(View.VISIBLE);
                aniView_02.startAnimation(ani_a_02);
            }
        }, 3000);
    }
    
    private void showAnimation3() {
        aniView_03 = (ImageView) bodyView.findViewById(R.id.ani_view_03);
        ani_a_03 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_03);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_03.setVisibility(View.VISIBLE);
                aniView_03.startAnimation(ani_a_03);
            }
        }, 6000);
    }

    private void showAnimation4() {
        aniView_04 = (ImageView) bodyView.findViewById(R.id.ani_view_04);
        ani_a_04 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_04);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_04.setVisibility(View.VISIBLE);
                aniView_04.startAnimation(ani_a_04);
            }
        }, 9000);
        // View 5 is also scheduled here, with a delay 3000 ms longer than view 4's.
        aniView_05 = (ImageView) bodyView.findViewById(R.id.ani_view_05);
        ani_a_05 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_05);
        Handler handle5 = new Handler();
        handle5.postDelayed(new Runnable() {
            @Override
            public void run() {
                aniView_05.setVisibility(View.VISIBLE);
                aniView_05.startAnimation(ani_a_05);
            }
        }, 12000);
    }

        private void showSnowDrop() {
            // Both drops are scheduled together with the flakes: the first at 3000 ms and the
            // second not until 28000 ms after the view is created.
            showSnowDrop1();
            showSnowDrop2();
        }

        private void showSnowDrop1() {
            viewDrop_01 = (ImageView) bodyView.findViewById(R.id.ani_snow_01);
            anidrop_01 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_d_01);
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewDrop_01.setVisibility(View.VISIBLE);
                    viewDrop_01.startAnimation(anidrop_01);
                }
            }, 3000);
        }

        private void showSnowDrop2() {
            viewDrop_02 = (ImageView) bodyView.findViewById(R.id.ani_snow_02);
            anidrop_02 = AnimationUtils.loadAnimation(context, R.anim.falling_snow_e_01);
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewDrop_02.setVisibility(View.VISIBLE);
                    viewDrop_02.startAnimation(anidrop_02);
                }
            }, 28000);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // All seven fields are assigned only by the show methods, which onViewCreated runs, so
            // these calls depend on that having happened.
            aniView_01.clearAnimation();
            aniView_02.clearAnimation();
            aniView_03.clearAnimation();
            aniView_04.clearAnimation();
            aniView_05.clearAnimation();
            viewDrop_01.clearAnimation();
            viewDrop_02.clearAnimation();
        }
    }
