/*
 * Base activity for menu screens: each time the window gains focus it calls toggleMenuButtons,
 * which here only recolours the menu. Subclasses override toggleMenuButtons to change which
 * buttons are shown, then call updateMenuColours.
 */
package org.alsalin.massimol.liberovocab.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.Gradient;

public class BaseMenuActivity extends AppCompatActivity
{
    protected LinearLayout mMenuLayout = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            toggleMenuButtons();
        }
    }

    protected void updateMenuColours()
    {
        if (mMenuLayout == null)
        {
            mMenuLayout = findViewById(R.id.menu_layout);
            if (mMenuLayout == null)
            {
                return;
            }
        }

        // The menu layout is looked up lazily, and the method returns quietly if the current
        // content has none. Only VISIBLE children are collected for Gradient.colorize, so GONE or
        // INVISIBLE buttons are left out of the list it colours.
        List<View> visibleElements = new ArrayList<View>();
        for (int i = 0, n = mMenuLayout.getChildCount(); i < n; i++)
        {
            View child = mMenuLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE)
            {
                visibleElements.add(child);
            }
        }
        Gradient.colorize(visibleElements);
    }

    protected void toggleMenuButtons()
    {
        updateMenuColours();
    }
} // class BaseMenuActivity
