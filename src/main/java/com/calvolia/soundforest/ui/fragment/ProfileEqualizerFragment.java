/*
 * Hosts thirteen ProfileEqualizerItemFragment columns, found by id after inflation, and passes one
 * level to each column. setEqualizerItems stores the level array and paints every column.
 * setEqualizerCutItems then uses a flag per column to either dim that column's filled cells or
 * repaint it from the stored levels, so setEqualizerItems must be called first. Both setters skip
 * their work while the first column is null. Both also read indexes 0 to 12, so the arrays need at
 * least thirteen entries.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.soundforest.lite.R;

public class ProfileEqualizerFragment extends Fragment {
    private View equalizerView;

    private ProfileEqualizerItemFragment equalizer01;
    private ProfileEqualizerItemFragment equalizer02;
    private ProfileEqualizerItemFragment equalizer03;
    private ProfileEqualizerItemFragment equalizer04;
    private ProfileEqualizerItemFragment equalizer05;
    private ProfileEqualizerItemFragment equalizer06;
    private ProfileEqualizerItemFragment equalizer07;
    private ProfileEqualizerItemFragment equalizer08;
    private ProfileEqualizerItemFragment equalizer09;
    private ProfileEqualizerItemFragment equalizer10;
    private ProfileEqualizerItemFragment equalizer11;
    private ProfileEqualizerItemFragment equalizer12;
    private ProfileEqualizerItemFragment equalizer13;
    /**
     * The last array given to setEqualizerItems, which setEqualizerCutItems reads to restore
     * columns whose flag is zero.
     */
    private int[] fillItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        equalizerView = inflater.inflate(R.layout.fragment_profile_equalizer, container, false);

        // The columns are looked up in the FragmentManager returned by getFragmentManager(). Any
        // id that does not resolve there leaves its field null.
        FragmentManager fragMgr = getFragmentManager();
        equalizer01 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_01);
        equalizer02 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_02);
        equalizer03 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_03);
        equalizer04 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_04);
        equalizer05 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_05);
        equalizer06 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_06);
        equalizer07 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_07);
        equalizer08 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_08);
        equalizer09 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_09);
        equalizer10 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_10);
        equalizer11 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_11);
        equalizer12 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_12);
        equalizer13 = (ProfileEqualizerItemFragment) fragMgr.findFragmentById(R.id.equalizer_13);

        return equalizerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The array is stored before the null check, so levels given before the columns exist are kept
     * for later cut calls. The columns are not painted in that case, though, so the call has to be
     * repeated to show them.
     */
    public void setEqualizerItems(int[] items) {
        fillItems = items;

        if (null != equalizer01) {
            equalizer01.setItems(items[0]);
            equalizer02.setItems(items[1]);
            equalizer03.setItems(items[2]);
            equalizer04.setItems(items[3]);
            equalizer05.setItems(items[4]);
            equalizer06.setItems(items[5]);
            equalizer07.setItems(items[6]);
            equalizer08.setItems(items[7]);
            equalizer09.setItems(items[8]);
            equalizer10.setItems(items[9]);
            equalizer11.setItems(items[10]);
            equalizer12.setItems(items[11]);
            equalizer13.setItems(items[12]);
        }
    }

    /**
     * For example, with flags {1, 0, ...}, column 1 dims its filled cells and column 2 is
     * repainted at fillItems[1]. A zero flag reads fillItems, which stays null until
     * setEqualizerItems has run.
     */
    public void setEqualizerCutItems(int[] items) {
        if (null != equalizer01) {
            // Walks indexes 0 to 12 in step with equalizer01 to equalizer13.
            int index = 0;
            if (0 != items[index]) equalizer01.cutItems(); else equalizer01.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer02.cutItems(); else equalizer02.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer03.cutItems(); else equalizer03.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer04.cutItems(); else equalizer04.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer05.cutItems(); else equalizer05.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer06.cutItems(); else equalizer06.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer07.cutItems(); else equalizer07.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer08.cutItems(); else equalizer08.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer09.cutItems(); else equalizer09.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer10.cutItems(); else equalizer10.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer11.cutItems(); else equalizer11.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer12.cutItems(); else equalizer12.setItems(fillItems[index]);
            index++;
            if (0 != items[index]) equalizer13.cutItems(); else equalizer13.setItems(fillItems[index]);
        }
    }

}
