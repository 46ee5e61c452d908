package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.obneno.ring.activity.FindPhoneActivity;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.PhotoFragment2;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Keys pressed on the ring: camera remote, music, find phone. */
@RunWith(RobolectricTestRunner.class)
public class RingKeysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:21");

    @Before
    public void setUp() {
        // Both flags are static and reset here, so a value left by an earlier test cannot change
        // how this one starts.
        SettingFragment.isClickPhoto = false;
        FindPhoneActivity.isForeground = false;
        ring.install();
        SPUtils.put(app, "target_address", ring.address);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        // Besides the camera info, the package manager is made to report the camera feature; a
        // test that never calls this leaves the phone with neither.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private long photosSaved() {
        // Counts every insert into the external images table recorded by the shadow resolver since
        // the test started.
        return shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count();
    }

    private long photosScanned() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
    }

    private static void waitFor(int seconds) throws Exception {
        // idleFor moves the main looper's clock forward and runs what falls due within that span,
        // so delayed work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    /** Settings, then its camera row; the camera permission is granted beforehand. */
    private PhotoFragment2 openCameraPage(MainActivity activity) throws Exception {
        // With both permissions already granted, the camera row opens the page directly, unlike
        // the permission request the first test goes through.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_photo).performClick();
        AppHost.settle();
        return Screens.top(activity, PhotoFragment2.class);
    }

    @Test
    public void theRingsCameraKeySavesOnePhotoPerPressAlsoAfterReopeningThePage() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();

        // A new user is asked for the camera first; granting it opens the page.
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_photo).performClick();
        AppHost.settle();
        // The page is not opened yet; instead a permission request carrying the settings
        // fragment's camera code is recorded.
        assertEquals(SettingFragment.PERMISSION_REQUEST_CODE_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the grant is made on the shadow and
        // the result is delivered by calling the activity directly.
        activity.onRequestPermissionsResult(SettingFragment.PERMISSION_REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(PhotoFragment2.class.getName(), activity.getCurrentFragment());
        assertTrue(ring.cameraMode);

        ring.press(BluetoothLeService.KEY_CAMERA);
        // Four seconds of looper time pass before counting, so any delay between the key press and
        // the capture has elapsed.
        waitFor(4);
        assertEquals(1, photosSaved());
        assertEquals(1, photosScanned());

        activity.onBackPressed();
        AppHost.settle();
        // Leaving the page turns the ring's camera mode off, and opening it again turns it back
        // on.
        assertFalse(ring.cameraMode);
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_photo).performClick();
        AppHost.settle();
        assertTrue(ring.cameraMode);
        // Only the open page hears the key, not the one left before.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.obneno.ring.ACTION_SELFIE_DETECTED")).size());
        ring.press(BluetoothLeService.KEY_CAMERA);
        waitFor(4);
        assertEquals(2, photosSaved());
        assertEquals(2, photosScanned());
    }

    @Test
    public void theCameraPagesOwnButtonsWork() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        PhotoFragment2 page = openCameraPage(activity);

        // Here iv_photo is the view that saves a photo, and iv_take the one that opens it.
        Screens.view(page, R.id.iv_photo).performClick();
        AppHost.settle();
        assertEquals(1, photosSaved());
        // The thumbnail opens the photo just taken.
        Screens.view(page, R.id.iv_take).performClick();
        AppHost.settle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A trailing numeric id is stripped from the viewed path, so the check holds for any row
        // of the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), view.getData().getPath().replaceAll("/\\d+$", ""));

        // The camera's flash starts on auto: off, on, auto.
        Screens.view(page, R.id.tv_light).performClick();
        AppHost.settle();
        assertEquals(R.drawable.light_off, shadowOf(Screens.view(page, R.id.tv_light).getBackground()).getCreatedFromResId());
        Screens.view(page, R.id.tv_light).performClick();
        AppHost.settle();
        assertEquals(R.drawable.light_on, shadowOf(Screens.view(page, R.id.tv_light).getBackground()).getCreatedFromResId());
        Screens.view(page, R.id.tv_light).performClick();
        AppHost.settle();
        assertEquals(app.getString(R.string.auto), Screens.text(page, R.id.tv_light));

        Screens.view(page, R.id.iv_scene).performClick();
        AppHost.settle();
        // The scene button switches to camera id 1, the front camera added above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Screens.view(page, R.id.tv_cancel).performClick();
        AppHost.settle();
        assertEquals(SettingFragment.class.getName(), activity.getCurrentFragment());
        // Cancel returns to settings and ends the ring's camera mode, just as going back did in
        // the first test.
        assertFalse(ring.cameraMode);
    }

    /** A camera that another app holds: Camera.open throws, as on a phone. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        /**
         * Static, so the Config annotation can put it in place of the real open; every open call
         * in that test throws, whatever the camera id.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraHeldByAnotherAppLeavesThePageOpen() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        openCameraPage(activity);

        assertEquals(PhotoFragment2.class.getName(), activity.getCurrentFragment());
    }

    @Test
    public void withoutACameraThePageSaysSoAndCloses() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.settle();
        openCameraPage(activity);

        // With no camera info and no camera feature, the page shows the not-available toast and
        // the activity is back on settings.
        assertEquals(app.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingFragment.class.getName(), activity.getCurrentFragment());
    }

    @Test
    public void theRingsMusicKeysReachTheAudioManagerAsMediaKeys() throws Exception {
        AppHost.start();
        AppHost.settle();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));

        // The assertion below maps these values: 0x01 to play, 0x03 to next and 0x02 to previous,
        // each sent as a down event followed by an up event.
        ring.press(BluetoothLeService.KEY_MUSIC, (byte) 0x01);
        ring.press(BluetoothLeService.KEY_MUSIC, (byte) 0x03);
        ring.press(BluetoothLeService.KEY_MUSIC, (byte) 0x02);
        AppHost.settle();
        // Play/pause pauses while music plays.
        audio.setIsMusicActive(true);
        ring.press(BluetoothLeService.KEY_MUSIC, (byte) 0x01);
        AppHost.settle();

        List<Integer> keys = new ArrayList<>();
        for (KeyEvent event : audio.getDispatchedMediaKeyEvents()) {
            // Up events are stored as negative key codes, so one list checks both the order and
            // the action of every event.
            keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY, -KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT,
                -KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, -KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PAUSE, -KeyEvent.KEYCODE_MEDIA_PAUSE), keys);
    }

    @Test
    public void theFindPhoneKeyOpensThePopUpOnceLoudAndItClosesItself() throws Exception {
        AppHost.start();
        AppHost.settle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        ring.press(BluetoothLeService.KEY_FIND_PHONE);
        AppHost.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPhoneActivity.class.getName(), started.getComponent().getClassName());
        // The pop-up is started from outside an activity, which Android allows only with the
        // new-task flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(audio.isSpeakerphoneOn());
        // The pop-up is built from the very intent the app started, so it receives the same
        // extras.
        ActivityController<FindPhoneActivity> popUp = Robolectric.buildActivity(FindPhoneActivity.class, started).setup();

        ring.press(BluetoothLeService.KEY_FIND_PHONE);
        AppHost.settle();
        // While the pop-up is open, a second press starts no new activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        waitFor(2);
        // The pop-up closes itself within two seconds; the speakerphone is checked only after four
        // more, six in all, when it must be off.
        assertTrue(popUp.get().isFinishing());
        waitFor(4);
        assertFalse(audio.isSpeakerphoneOn());
    }
}
