/*
 * Runs as a test that starts MainActivity as a launcher would and draws its window into
 * target/start-screen.png. It then prints the file's path and every visible hint and text, walking
 * the view tree depth first.
 */
package com.PrileRex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts MainActivity as a phone's launcher does, writes a picture of its
 * window to target/start-screen.png and prints the file's path and the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches the window, which gives the decor view the size the bitmap takes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so a target folder must exist there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
        printTexts(window);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        // An EditText prints its hint, never its typed text, and the else keeps it from also
        // printing as a TextView. Empty TextViews are left out.
        if (view instanceof EditText && ((EditText) view).getHint() != null)
            System.out.println("Field: " + ((EditText) view).getHint());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
