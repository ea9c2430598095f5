package com.android.moneymiao.fortunecat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command, not run by the test command: starts the stand-in server, launches
 * the app from LaunchAty, follows it to its first screen and prints that screen's visible texts.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity first = startApp();
        settle();
        System.out.println("First screen: " + first.getClass().getSimpleName());
        print(first.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
