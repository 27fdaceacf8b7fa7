package com.evdetix.tego.androidtv.ui.custom.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The EPG grid of the live TV screen: channels down the side, programmes along a time line.
 */
public class EPG extends View {
    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
