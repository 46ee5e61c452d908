/*
 * Robolectric tests that walk the app from the home page into its watch-face screen and check the
 * bytes RingStandIn holds once a dial is synced. Each test begins with openWatchFaces, which
 * installs a RingStandIn, stores its address under "target_address", starts the activity and taps
 * through the settings. The online-dial tests tap one of three grid items and the preview's sync
 * button, advance the main looper ten seconds and compare slot 3 of ring.files with the matching
 * asset file. The custom-dial test answers the album pick and crop requests with a one-colour
 * photo, then reads the header, image table and view table of the file the ring received. The
 * ImageMedia shadow lets MediaStore's getBitmap decode the picked photo's real pixels.
 */
package com.obneno.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.UpdateImage.CustomDetailFragment;
import com.obneno.ring.UpdateImage.OnlineImageFragment;
import com.obneno.ring.UpdateImage.UpdateClockFragment;
import com.obneno.ring.UpdateImage.UpdateImage;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WatchFacesTest.ImageMedia.class)
public class WatchFacesTest {
    /** Android's own getBitmap (Robolectric's returns a blank stand-in bitmap): decode what the uri holds. */
    @Implements(MediaStore.Images.Media.class)
    public static class ImageMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private RingStandIn ring;
    private MainActivity activity;

    @Before
    public void noDialSizeYet() {
        // Zeroes the five values held by the UpdateImage singleton before each test, so every run
        // starts with no dial size known and the first settings tap in openWatchFaces has to ask
        // the ring.
        UpdateImage.getInstance().setFWInfo(0, 0, 0, 0, 0);
    }

    private UpdateClockFragment openWatchFaces() throws Exception {
        ring = new RingStandIn("C0:FF:EE:00:00:11").install();
        SPUtils.put(app, "target_address", ring.address);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = AppHost.start();
        AppHost.settle();
        // The left icon of the home page brings up SettingFragment, which the next lookup expects
        // on top.
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        // The first tap asks the ring for its dial size, the second opens the page.
        for (int i = 0; i < 2; i++) {
            Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_upgrade_image).performClick();
            AppHost.settle();
        }
        // After the second tap the watch-face page is the top fragment; callers reach its tabs
        // through tab().
        return Screens.top(activity, UpdateClockFragment.class);
    }

    /**
     * Scans the clock page's child fragments and returns the first of the given type, or null when
     * that tab has not been added, which a caller would meet as a NullPointerException on first
     * use.
     */
    private static <T extends Fragment> T tab(UpdateClockFragment clock, Class<T> type) {
        for (Fragment fragment : clock.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Reads four bytes big-endian; masking each with 0xff stops sign extension, e.g. bytes 00 00
     * 00 20 give 32, while a byte 0x84 left unmasked would become -124 and fill the upper bits
     * with ones.
     */
    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /**
     * Two bytes big-endian, 0 to 65535, the form of one 16-bit pixel in the dial file.
     */
    private static int int16(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    /**
     * Returns count bytes from at as values 0 to 255, so they compare equal to Arrays.asList of
     * plain ints such as 254 or 0x80.
     */
    private static List<Integer> unsigned(byte[] b, int at, int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = at; i < at + count; i++) {
            list.add(b[i] & 0xff);
        }
        return list;
    }

    /**
     * Keeps the top 5 bits of red, 6 of green and 5 of blue; for the chosen colour 0x84, 0x30,
     * 0xce this is 16 << 11 | 12 << 5 | 25 = 0x8199.
     */
    private static int rgb565(int color) {
        return ((Color.red(color) >> 3) << 11) | ((Color.green(color) >> 2) << 5) | (Color.blue(color) >> 3);
    }

    /** Taps the online dial at position in the grid, then sync in its preview; returns the preview. */
    private static AlertDialog syncOnline(OnlineImageFragment online, int position) {
        RecyclerView grid = Screens.view(online, R.id.rv_list);
        // The grid must hold three items, one for each of the asset files 1.bin to 3.bin that
        // onlineBin reads.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item).performClick();
        // The item click opened the preview, so the latest dialog is that preview and its sync
        // button can be pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sync).performClick();
        return dialog;
    }

    private byte[] onlineBin(int position) throws IOException {
        // Grid positions start at 0 and asset names at 1, so position 1 reads 2.bin; the array is
        // sized by available() and filled by one read.
        try (InputStream in = app.getAssets().open("240x240/online/bin/" + (position + 1) + ".bin")) {
            byte[] bin = new byte[in.available()];
            in.read(bin);
            return bin;
        }
    }

    @Test
    public void anOnlineDialGoesToTheRingByteForByte() throws Exception {
        OnlineImageFragment online = tab(openWatchFaces(), OnlineImageFragment.class);
        AlertDialog dialog = syncOnline(online, 1);
        // Ten seconds of main-looper time let the timed sending run to its end before the ring's
        // file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Slot 3 of ring.files is where the dial lands; the preview must have closed as well.
        assertArrayEquals(onlineBin(1), ring.files.get(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRingTakingSmallWindowsGetsTheWholeDial() throws Exception {
        OnlineImageFragment online = tab(openWatchFaces(), OnlineImageFragment.class);
        // 100 bytes a window: the dial's last 144 bytes (less than a 147-byte chunk) span two windows.
        ring.window = 100;
        syncOnline(online, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertArrayEquals(onlineBin(0), ring.files.get(3));
    }

    @Test
    public void theDialReachesTheRingWhenTheAppIsClosedDuringTheSync() throws Exception {
        OnlineImageFragment online = tab(openWatchFaces(), OnlineImageFragment.class);
        syncOnline(online, 2);
        // The user leaves the app and the system ends its screen; the service goes on sending.
        AppHost.controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertArrayEquals(onlineBin(2), ring.files.get(3));
    }

    @Test
    public void aCustomDialGoesToTheRingOnTheChosenBackground() throws Exception {
        UpdateClockFragment clock = openWatchFaces();
        Screens.view(clock, R.id.tv_user_define).performClick();
        AppHost.settle();
        CustomDetailFragment custom = tab(clock, CustomDetailFragment.class);
        // A single colour makes every background pixel the same 16-bit value, 0x8199 by rgb565.
        int chosen = Color.rgb(0x84, 0x30, 0xce);
        // Larger than the 240 by 240 background; being one colour, it gives the same pixels
        // however it is scaled.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(chosen);
        File file = new File(app.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Background from the album: pick, then crop (the crop app writes its result where asked).
        Screens.view(custom, R.id.tv_change_bg).performClick();
        AppHost.settle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog is the one that starts the ACTION_PICK asserted below.
        choose.getListView().performItemClick(null, 0, 0);
        AppHost.settle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the photo's file uri; the app then asks for a crop.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.settle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries no data, so the picture can only come from the EXTRA_OUTPUT uri
        // written just above.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppHost.settle();

        Screens.view(custom, R.id.tv_sync).performClick();
        // getIsBack is true while the sync runs and false once ten seconds of looper time have let
        // it finish, when the button reads sync_success.
        assertTrue(activity.getIsBack());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.getIsBack());
        assertEquals(app.getString(R.string.sync_success), Screens.text(custom, R.id.tv_sync));

        byte[] bin = ring.files.get(3);
        // The first word is 32, the offset where the background's image block starts and the value
        // the image table's first entry holds below; offset 20 holds a fixed word.
        assertEquals(32, int32(bin, 0));
        assertEquals(0x55eeddaa, int32(bin, 20));
        // The background (240x240, 16-bit) is the chosen picture.
        assertEquals(240, bin[32] & 0xff);
        assertEquals(0x10, bin[34]);
        for (int at = 40; at < 40 + 240 * 240 * 2; at += 2) {
            assertEquals(rgb565(chosen), int16(bin, at));
        }
        // Header: the image table (background, 10 hour and 10 minute frames) follows the pixel data.
        int images = int32(bin, 4);
        // The table between the offsets stored at bytes 4 and 8 holds 21 four-byte entries: 1
        // background plus 10 hour and 10 minute frames, 84 bytes.
        assertEquals(21 * 4, int32(bin, 8) - images);
        // The view table: 4 views, the template's first, with background, hour and minute; each item
        // names its first image's slot in the image table.
        int table = int32(bin, 12);
        assertEquals(4, bin[table]);
        int view = int32(bin, table + 4);
        // The view begins with 0x80 and its item count 3; its items follow at view + 4, 16 bytes
        // each.
        assertEquals(Arrays.asList(0x80, 3), unsigned(bin, view, 2));
        int background = view + 4;
        int hour = background + 16;
        int minute = hour + 16;
        // Background item: 254, then x 0, y 0, width 240 and height 240; at its offset 5 it points
        // at the image table, whose first entry is 32.
        assertEquals(Arrays.asList(254, 0, 0, 240, 240), unsigned(bin, background, 5));
        assertEquals(Arrays.asList(images, 32), Arrays.asList(int32(bin, background + 5), int32(bin, images)));
        // Hour item: 4, at x 60, y 100, 48 by 40 pixels, room for two 24-pixel digits; the minute
        // item sits at x 132, 72 pixels to the right.
        assertEquals(Arrays.asList(4, 60, 100, 48, 40), unsigned(bin, hour, 5));
        // 10 frames, 24 pixels a digit, 12-hour format (8).
        assertEquals(Arrays.asList(10, 24, 8), unsigned(bin, hour + 11, 3));
        assertEquals(Arrays.asList(5, 132, 100, 48, 40), unsigned(bin, minute, 5));
        assertEquals(Arrays.asList(10, 24, 0), unsigned(bin, minute + 11, 3));
        // The hour's first frame: the digit drawn over the chosen background.
        int frame = int32(bin, int32(bin, hour + 5));
        // The frame is 24 wide, 40 high, depth 0x10; its pixels start at frame + 8.
        assertEquals(Arrays.asList(24, 40, 0x10), unsigned(bin, frame, 3));
        assertEquals(rgb565(chosen), int16(bin, frame + 8));
        // Pixel (2, 2) sits (2 * 24 + 2) * 2 = 100 bytes into the pixels and must be white 0xffff,
        // a digit stroke over the background colour of pixel (0, 0).
        assertEquals(0xffff, int16(bin, frame + 8 + (2 * 24 + 2) * 2));
    }
}
