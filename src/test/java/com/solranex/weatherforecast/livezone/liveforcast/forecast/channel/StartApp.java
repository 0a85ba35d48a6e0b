/*
 * Launches MainActivity under Robolectric against the server StandIn starts once for the whole
 * class, then waits until the temperature view shows text. It then prints every visible text on
 * the screen and writes the window's drawing to target/screen.png. NATIVE graphics mode makes the
 * Canvas draw real pixels into the bitmap.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import com.solranex.weatherforecast.livezone.liveforcast.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's run command: starts the weather stand-in, launches MainActivity as the launcher
 * does, lets it run until the first page shows its forecast, then prints the texts on the screen
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of the wait is ignored, so the texts and the picture are produced even if no
        // forecast shows within the 500 steps.
        StandIn.idleUntil(() -> {
            TextView temperature = (TextView) activity.findViewById(R.id.tvTemperature);
            return temperature != null && temperature.isShown() && temperature.getText().length() > 0;
        });
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(texts);
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha,
        // and PNG is lossless whatever the quality value.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree; texts come out depth first, one per
        // line, in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
