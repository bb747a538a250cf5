/*
 * Builds a four-tab bar for songs, albums, artists and folders, where each tab area is paired with
 * a button, and keeps one pair marked selected. On a touch-down, a tab clears the selected state
 * of all eight views and then selects itself and its button. The songs pair starts out selected.
 * Every touch listener returns false, so the event is not consumed and the view's normal touch
 * handling still runs. Only the selected state changes here; no content is switched.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calvolia.soundforest.lite.R;

public class PlaylistAddTabFragment extends Fragment {
    Context context = null;
    FrameLayout tabView = null;
    Button btnSongs = null;
    Button btnAlbums = null;
    Button btnArtists = null;
    Button btnFolders = null;

    View tabSongs = null;
    View tabAlbums = null;
    View tabArtists = null;
    View tabFolders = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
        tabView = (FrameLayout) inflater.inflate(R.layout.fragment_playlist_add_tab, container, false);

        btnSongs = (Button) tabView.findViewById(R.id.btn_songs);
        btnAlbums = (Button) tabView.findViewById(R.id.btn_albums);
        btnArtists = (Button) tabView.findViewById(R.id.btn_artists);
        btnFolders = (Button) tabView.findViewById(R.id.btn_folders);

        tabSongs = tabView.findViewById(R.id.sort_songs);
        tabSongs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // Only the press changes the selection, so a press that is later cancelled or
                // dragged away still leaves this tab selected.
                if (action == MotionEvent.ACTION_DOWN) {
                    clearSelect();
                    v.setSelected(true);
                    btnSongs.setSelected(true);
                }
                // Returning false lets clicks and pressed-state drawing on the tab go on as usual.
                return false;
            }
        });
        tabAlbums = tabView.findViewById(R.id.sort_albums);
        tabAlbums.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    clearSelect();
                    v.setSelected(true);
                    btnAlbums.setSelected(true);
                }
                return false;
            }
        });
        tabArtists = tabView.findViewById(R.id.sort_artists);
        tabArtists.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    clearSelect();
                    v.setSelected(true);
                    btnArtists.setSelected(true);
                }
                return false;
            }
        });
        tabFolders = tabView.findViewById(R.id.sort_folders);
        tabFolders.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    clearSelect();
                    v.setSelected(true);
                    btnFolders.setSelected(true);
                }
                return false;

            }
        });

        // Sets the starting state before any touch, so one pair is always shown as selected.
        tabSongs.setSelected(true);
        btnSongs.setSelected(true);

        return tabView;
    }

    /**
     * Clears all four tabs and all four buttons, so the pair a listener selects next is the only
     * one left selected.
     */
    private void clearSelect() {
        tabSongs.setSelected(false);
        tabAlbums.setSelected(false);
        tabArtists.setSelected(false);
        tabFolders.setSelected(false);

        btnSongs.setSelected(false);
        btnAlbums.setSelected(false);
        btnArtists.setSelected(false);
        btnFolders.setSelected(false);
    }
}
