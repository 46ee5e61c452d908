package com.obneno.ring.host;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obneno.ring.R;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The app's start (README): launches MainActivity under Robolectric the way Android would, with the
 * stand-in ring in range and bound as on a phone that paired it before, prints what the home
 * screen shows and writes a picture of it to target/home.png. It is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HostStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:01").install();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        // Last night on the ring: asleep at 23:00, light and deep phases, awake at 07:00.
        long night = midnight - 3600 * 1000L;
        int[][] phases = {{5, 30}, {3, 90}, {5, 60}, {3, 120}, {5, 60}, {4, 20}, {5, 100}, {4, 0}};
        for (int[] phase : phases) {
            ring.addRecord(phase[0], night, 0, phase[1], 0);
            night += phase[1] * 60 * 1000L;
        }
        // Today's walking so far: the running total every hour from 08:00 to 10:00.
        for (int hour = 8, steps = 1200; hour <= 10; hour++, steps += 1500) {
            ring.addRecord(1, midnight + hour * 3600 * 1000L, steps, 60, 0);
        }
        SPUtils.put(app, "target_address", ring.address);
        SPUtils.put(app, "target_name", ring.name);

        MainActivity activity = AppHost.start();
        AppHost.settle();

        View decor = activity.getWindow().getDecorView();
        layout(decor);
        System.out.println("== Home screen (ring " + ring.address + (ring.isConnected() ? ", connected" : "") + ")");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The other pages of the home screen, as the user swipes to them.
        ViewPager pager = decor.findViewById(R.id.viewPager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            AppHost.settle();
            layout(decor);
            System.out.println("== Home screen, page " + (page + 1));
            print(decor);
        }
        System.out.println("== Picture: " + png.getAbsolutePath());
    }

    private static void layout(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Every text shown on screen, in layout order (pages of the pager off screen are left out). */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
