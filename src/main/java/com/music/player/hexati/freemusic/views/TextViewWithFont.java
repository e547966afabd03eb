package com.music.player.hexati.freemusic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The TextView of the layouts' titles and hints.
 */
public class TextViewWithFont extends AppCompatTextView {
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
