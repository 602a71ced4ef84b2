/*
 * Plays the button-press animation resource on the given button, loading a fresh Animation from
 * the context on each call.
 */
package com.fennonix.www.bidlow.Util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.fennonix.www.bidlow.R;

public class animations {

    public static void animbutton(Button bt, Context context) {
        Animation myanim = AnimationUtils.loadAnimation(context, R.anim.button_press_anim);
        bt.startAnimation(myanim);
    }
}
