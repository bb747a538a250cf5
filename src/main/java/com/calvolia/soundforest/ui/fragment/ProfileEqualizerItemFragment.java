/*
 * Draws one equalizer column of eight image cells as a bar whose level counts filled cells,
 * starting at equalizer08 and moving toward equalizer01. setItems paints the bar and remembers the
 * level. cutItems repaints the filled cells with WHITE_20, using either that stored level or one
 * that is passed in. The cells are found in onCreateView, so both setters need the view to be
 * created first.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvolia.soundforest.lite.R;

public class ProfileEqualizerItemFragment extends Fragment {
    private View itemView;
    private ImageView equalizer08;
    private ImageView equalizer07;
    private ImageView equalizer06;
    private ImageView equalizer05;
    private ImageView equalizer04;
    private ImageView equalizer03;
    private ImageView equalizer02;
    private ImageView equalizer01;

    /**
     * Level last passed to setItems, which stays 0 until the first call.
     */
    private int fillItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.fragment_profile_equalizer_item, container, false);

        equalizer01 = (ImageView) itemView.findViewById(R.id.equalizer_01);
        equalizer02 = (ImageView) itemView.findViewById(R.id.equalizer_02);
        equalizer03 = (ImageView) itemView.findViewById(R.id.equalizer_03);
        equalizer04 = (ImageView) itemView.findViewById(R.id.equalizer_04);
        equalizer05 = (ImageView) itemView.findViewById(R.id.equalizer_05);
        equalizer06 = (ImageView) itemView.findViewById(R.id.equalizer_06);
        equalizer07 = (ImageView) itemView.findViewById(R.id.equalizer_07);
        equalizer08 = (ImageView) itemView.findViewById(R.id.equalizer_08);

        return itemView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Remembers the level for cutItems(). Cells up to the level are set to WHITE and the ones
     * above it are cleared, so a lower level than before shows as lower.
     */
    public void setItems(int fillItem) {
        fillItems = fillItem;

        // For example, level 3 whitens equalizer08, 07 and 06 and clears the other five. Level 0
        // or any negative level clears all eight, and any level above 8 fills all eight.
        equalizer08.setBackgroundResource(0 < fillItem ? R.color.WHITE : 0);
        equalizer07.setBackgroundResource(1 < fillItem ? R.color.WHITE : 0);
        equalizer06.setBackgroundResource(2 < fillItem ? R.color.WHITE : 0);
        equalizer05.setBackgroundResource(3 < fillItem ? R.color.WHITE : 0);
        equalizer04.setBackgroundResource(4 < fillItem ? R.color.WHITE : 0);
        equalizer03.setBackgroundResource(5 < fillItem ? R.color.WHITE : 0);
        equalizer02.setBackgroundResource(6 < fillItem ? R.color.WHITE : 0);
        equalizer01.setBackgroundResource(7 < fillItem ? R.color.WHITE : 0);
    }

    /**
     * If setItems has never run, the stored level is 0 and no cell changes.
     */
    public void cutItems() {
        cutItems(fillItems);
    }

    /**
     * Repaints only the cells under the given level and leaves the cells above it untouched. For
     * example, 2 turns equalizer08 and equalizer07 to WHITE_20.
     */
    public void cutItems(int cutItem) {
        if (0 < cutItem) equalizer08.setBackgroundResource(R.color.WHITE_20);
        if (1 < cutItem) equalizer07.setBackgroundResource(R.color.WHITE_20);
        if (2 < cutItem) equalizer06.setBackgroundResource(R.color.WHITE_20);
        if (3 < cutItem) equalizer05.setBackgroundResource(R.color.WHITE_20);
        if (4 < cutItem) equalizer04.setBackgroundResource(R.color.WHITE_20);
        if (5 < cutItem) equalizer03.setBackgroundResource(R.color.WHITE_20);
        if (6 < cutItem) equalizer02.setBackgroundResource(R.color.WHITE_20);
        if (7 < cutItem) equalizer01.setBackgroundResource(R.color.WHITE_20);
    }

}
