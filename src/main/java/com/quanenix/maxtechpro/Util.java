/*
 * Scales dp by the screen density and rounds to the nearest whole pixel. For example, 10 dp at
 * density 2.75 gives 28 px.
 */
package com.quanenix.maxtechpro;

import android.content.Context;

public class Util {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
