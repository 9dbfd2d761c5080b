/*
 * showGameView lists cache/assets, builds one Button page per entry in name order, and adds the
 * ViewPager as an overlay window. hideGameView removes the ViewPager kept from the latest
 * showGameView call, so it needs a show first.
 */
package com.dalmenix.mod;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The mod's floating panel: an overlay window, half the screen each way, with one page per
 * program in cache/assets. A tap on a page's button runs that program and toasts what it printed.
 */
public class GameView {

    private Context context;
    private WindowManager windowManager;
    private ViewPager viewPager;

    public GameView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void showGameView() {
        File dir = new File(context.getCacheDir(), "assets");
        // list() returns null when cache/assets is missing or unreadable, and Arrays.sort then
        // throws NullPointerException.
        String[] names = dir.list();
        Arrays.sort(names);
        ArrayList<View> pages = new ArrayList<View>();
        for (String name : names) {
            // The full path is the whole command handed to sh -c, so the file runs as a program.
            final String program = new File(dir, name).getPath();
            Button button = new Button(context);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RunShell waits for the program to exit before the toast appears.
                    Tools.showToast(Miscellaneous.RunShell(program));
                }
            });
            pages.add(button);
        }
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new GamePagerAdapter(pages));
        // Half the screen each way; FLAG_NOT_FOCUSABLE leaves key input to the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            Tools.getScreenWidth() / 2, Tools.getScreenHeight() / 2,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(viewPager, params);
    }

    public void hideGameView() {
        windowManager.removeView(viewPager);
    }
}
