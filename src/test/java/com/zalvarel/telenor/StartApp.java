/*
 * Starts the app under Robolectric against the stub server and captures its first screen. The
 * splash activity runs until it starts its next activity, and that intent opens the welcome
 * activity; the loop then waits until a shown RecyclerView has items. The decor view is laid out
 * at 480 by 800 and drawn into a bitmap. The bitmap is written as a PNG, and the shown texts are
 * printed.
 */
package com.zalvarel.telenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.refactor.screens.splash.SplashActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServerRule;

/**
 * The start command (not a test; the normal test run skips it): the stub server, the splash, then
 * the News tab with its feed; writes target/start.png and prints the texts on screen.
 *   mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        // Robolectric installs no content providers: Picasso's, which hands it the context, by hand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Waits up to 20 seconds of real time, draining the main looper each turn so network
        // results posted back to it are handled.
        long end = System.currentTimeMillis() + 20_000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        // On timeout the method only prints and returns, so the run itself does not fail.
        if (next == null) {
            System.out.println("The splash did not open the main screen.");
            return;
        }
        // The welcome screen is built from the splash's own intent, which Robolectric records
        // rather than launching.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        end = System.currentTimeMillis() + 20_000;
        // The same 20-second polling, ended by feedShown.
        while (!feedShown(welcome.getWindow().getDecorView()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A moment more for the thumbnails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = welcome.getWindow().getDecorView();
        // Exact 480 by 800 specs and a matching layout give the view a fixed size before drawing;
        // the native graphics mode makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    /**
     * A shown RecyclerView answers by its adapter's item count; any other ViewGroup, a hidden
     * RecyclerView included, has its children searched.
     */
    private static boolean feedShown(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (feedShown(((ViewGroup) view).getChildAt(i)))
                    return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown())
            return;
        // Buttons are TextViews too, so their labels print as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
