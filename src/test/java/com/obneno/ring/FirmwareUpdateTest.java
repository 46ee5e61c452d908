/*
 * Robolectric tests of the firmware update flow started from settings, with ShadowInetAddresses
 * installed for every test. An in-process OssServer, set through the oss.endpoint system property,
 * serves firmware images by file name. The app compares those images with the version the
 * RingStandIn reports and answers with a dialog, which the tests read. If a newer image is offered
 * and the battery allows it, the app downloads it to its files directory and, after confirmation,
 * sends it to the ring. Otherwise the app shows the latest-version or low-battery dialog and
 * downloads nothing.
 */
package com.obneno.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.host.ShadowInetAddresses;
import com.obneno.ring.update.Aliyun;
import com.obneno.ring.update.OssServer;
import com.obneno.ring.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInetAddresses.class)
public class FirmwareUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OssServer server;

    @Before
    public void setUp() throws Exception {
        // otaGetting is static, so it is cleared before each test rather than left as a previous
        // run set it.
        Aliyun.otaGetting = false;
        server = new OssServer();
        // Set before any app start so the OSS client talks to this server; tearDown clears it and
        // stops the server.
        System.setProperty("oss.endpoint", server.url());
        // Firmware of the ring's own type (40) and of another type.
        server.put("40.01.02.02.bin", image("40.01.02.02"));
        server.put("4A.09.00.00.bin", image("4A.09.00.00"));
    }

    @After
    public void tearDown() {
        System.clearProperty("oss.endpoint");
        server.stop();
    }

    /** A firmware image as the ring stand-in reads it: its version, then code. */
    private static byte[] image(String version) {
        byte[] image = new byte[3000];
        // Seeding with the version's hash makes each image repeatable, so tests can compare bytes
        // with what was downloaded or sent.
        new Random(version.hashCode()).nextBytes(image);
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, image, 0, 11);
        return image;
    }

    /** Connects the ring (version 40.01.02.03), opens settings and taps firmware update. */
    private void tapUpdate(RingStandIn ring) throws Exception {
        SPUtils.put(app, "target_address", ring.install().address);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_upgrade).performClick();
        AppHost.settle();
    }

    /** Waits for the OSS client's background calls to answer with a dialog; returns its message. */
    private static String dialogMessage() throws Exception {
        // Up to 40 settle rounds give the client's background calls time to answer; if no dialog
        // appears by then, its message cannot be read and the test fails.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppHost.settle();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newerFirmwareIsDownloadedAndAfterConfirmingTheRingRunsIt() throws Exception {
        byte[] firmware = image("40.01.02.10");
        server.put("40.01.02.10.bin", firmware);
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:15:01");
        tapUpdate(ring);

        assertEquals(app.getString(R.string.fw_could_upgrade), dialogMessage());
        assertArrayEquals(firmware, Files.readAllBytes(new File(app.getFilesDir(), "40.01.02.10.bin").toPath()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // After confirming, the main looper is moved 10 s ahead so the transfer's delayed steps
        // run and the ring reports its new version.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.settle();

        assertArrayEquals(firmware, ring.files.get(RingStandIn.FILE_FIRMWARE));
        assertEquals("40.01.02.10", ring.firmwareVersion);
        assertEquals("40.01.02.10", SPUtils.get(app, "firmware_version", ""));
        // Once the ring runs the new image, ota_available is false and otaGetting is cleared.
        assertFalse((Boolean) SPUtils.get(app, "ota_available", true));
        assertFalse(Aliyun.otaGetting);
    }

    @Test
    public void withNoNewerFirmwareTheLatestVersionDialogShows() throws Exception {
        server.put("40.01.02.03.bin", image("40.01.02.03"));
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:15:02");
        tapUpdate(ring);

        // An image equal to the ring's version is not newer, so the latest-version dialog shows
        // and no file is downloaded.
        assertEquals(app.getString(R.string.fw_latest_version), dialogMessage());
        assertFalse((Boolean) SPUtils.get(app, "ota_available", true));
        assertFalse(new File(app.getFilesDir(), "40.01.02.03.bin").exists());
    }

    @Test
    public void aLowBatteryShowsItsDialogAndNothingIsDownloaded() throws Exception {
        server.put("40.01.02.10.bin", image("40.01.02.10"));
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:15:03");
        // At a battery level of 30 the app refuses, so neither the download nor the transfer
        // happens.
        ring.battery = 30;
        tapUpdate(ring);

        assertEquals(app.getString(R.string.low_battery_for_ota), dialogMessage());
        assertFalse(new File(app.getFilesDir(), "40.01.02.10.bin").exists());
        assertNull(ring.files.get(RingStandIn.FILE_FIRMWARE));
    }
}
