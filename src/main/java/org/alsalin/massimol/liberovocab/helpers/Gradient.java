/*
 * A single static method spreads a linear blend between two Config colours over a list of views,
 * interpolating alpha, red, green and blue separately.
 */
package org.alsalin.massimol.liberovocab.helpers;

import android.graphics.Color;
import android.view.View;

import java.util.List;

import org.alsalin.massimol.liberovocab.Config;

/**
 * Colours views with a gradient between Config's start and end colours.
 */
public class Gradient
{
    /**
     * Gives each view a background stepped, channel by channel, from the start colour (first
     * view) to the end colour (last view). A single view gets the start colour.
     */
    public static void colorize(List<View> views)
    {
        int start = Config.getColorStartForGradient();
        int end = Config.getColorEndForGradient();
        // The number of gaps between views. An empty list gives -1, and then the loop does not
        // run.
        int steps = views.size() - 1;

        for (int i = 0, n = views.size(); i < n; i++)
        {
            // With five views the fractions are 0, 0.25, 0.5, 0.75 and 1. With one view, steps is
            // 0 and the fraction stays 0, so there is no division by zero.
            float fraction = (steps > 0) ? (float) i / steps : 0f;
            views.get(i).setBackgroundColor(Color.argb(
                step(Color.alpha(start), Color.alpha(end), fraction),
                step(Color.red(start), Color.red(end), fraction),
                step(Color.green(start), Color.green(end), fraction),
                step(Color.blue(start), Color.blue(end), fraction)));
        }
    }

    private static int step(int from, int to, float fraction)
    {
        // Rounds to the nearest whole value. For example, from 0 to 255 at fraction 0.5 gives
        // 127.5, which becomes 128.
        return Math.round(from + (to - from) * fraction);
    }
} // class Gradient
