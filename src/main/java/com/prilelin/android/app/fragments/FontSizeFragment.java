/*
 * A dialog holding a seek bar from 0 to MAX_FONT_SIZE, opened at the value given to newInstance.
 * The listener gets onValueChanged for each progress change and onCancelled whenever the dialog is
 * dismissed.
 */
package com.prilelin.android.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.prilelin.android.app.R;

/**
 * A dialog with a seek bar for the reader's font size: each move is reported at once, and closing
 * the dialog reports that the choice is done.
 */
public class FontSizeFragment extends DialogFragment {
    public static final int MAX_FONT_SIZE = 16;

    private OnSeekbarEventListener listener;

    public interface OnSeekbarEventListener {
        void onValueChanged(int value);

        void onCancelled();
    }

    public static FontSizeFragment newInstance(int value, OnSeekbarEventListener listener) {
        FontSizeFragment fragment = new FontSizeFragment();
        Bundle args = new Bundle();
        args.putInt("value", value);
        fragment.setArguments(args);
        // The listener is kept in a field, not in the arguments, so an instance that the system
        // recreates has none, and the null checks then skip every callback.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_size, container, false);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setMax(MAX_FONT_SIZE);
        // Set before the change listener is attached, so the starting value is not reported back.
        seekBar.setProgress(getArguments().getInt("value"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Reports user drags and programmatic changes alike, since fromUser is not
                    // checked.
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whatever closed the dialog.
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
