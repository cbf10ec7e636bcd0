package com.PrileRex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import standin.WebStandIn;

/** Test helpers: the phone's side (starting activities, letting the looper run) and the sites' pages. */
final class Phone {

    /** A 1x1 PNG, served as an image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /** Served as video/mp4: the app stores it as it comes. */
    static final byte[] MP4 = "not really a video".getBytes(StandardCharsets.UTF_8);

    private Phone() {
    }

    /** Starts the activity as the phone does and lets the main looper settle. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone used by touch
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity launch(Intent intent) {
        return launch(MainActivity.class, intent);
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Puts a page or a media file at the https URL, served by the web stand-in. */
    static void serve(String url, byte[] body) {
        try {
            URI uri = URI.create(url);
            String path = uri.getPath().isEmpty() || uri.getPath().endsWith("/") ? uri.getPath() + "/index" : uri.getPath();
            File file = new File(WebStandIn.start(), uri.getHost() + path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void serve(String url, String body) {
        serve(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A file the app saved earlier, in files/Downloads/<folder>, changed at the given time. */
    static File saved(String folder, String name, long modified) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Downloads/" + folder + "/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.endsWith(".mp4") ? MP4 : PNG);
            file.setLastModified(modified);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the download screen shows a preview (four rows: the link, the media, save and discard). */
    static ViewGroup waitForPreview(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.linearLayout);
        waitFor(() -> layout.getChildCount() == 4);
        return layout;
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static int children(View group) {
        return ((ViewGroup) group).getChildCount();
    }
}
