/*
 * Drives the settings list of MainActivity under Robolectric. Each sub-page is checked against
 * what is stored through SPUtils and LitePal and what a RingStandIn records as received. Each test
 * writes its preferences first, then starts the app with AppHost and opens the list through
 * openSettings, so anything a screen reads when it is built must be in place before that call. The
 * tap, pick, confirm and back helpers each end with AppHost.settle, which lets the work started by
 * a click finish before the next step reads views, dialogs, toasts or the ring. Several tests
 * leave a page and open it again to show that a choice outlived the page.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.activity.PrivacyPolicyActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.FeaturesFragment;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.NotificationSettingsFragment;
import com.obneno.ring.fragment.RestoreFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.fragment.SportFragment;
import com.obneno.ring.fragment.ThirdPartyFragment;
import com.obneno.ring.fragment.UserInfoFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.HeartRateModel;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shared application context, used for preferences, string resources and Robolectric's
     * application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app with the ring bound and opens the settings list from the home screen. */
    private MainActivity openSettings(RingStandIn ring) throws Exception {
        // A null ring leaves target_address unset, so the app starts with no ring bound; tests
        // that use only ring-free pages pass null.
        if (ring != null) {
            SPUtils.put(app, "target_address", ring.address);
        }
        MainActivity activity = AppHost.start();
        AppHost.settle();
        // The settings list is reached through the home page's left icon, so the returned activity
        // has SettingFragment on top.
        tap(Screens.top(activity, HomePageFragment.class), R.id.iv_left);
        return activity;
    }

    /**
     * Clicks a view of the given fragment and settles, so fragment transactions and posted work
     * started by the click finish before the caller asserts.
     */
    private static void tap(Fragment fragment, int id) throws Exception {
        Screens.view(fragment, id).performClick();
        AppHost.settle();
    }

    /**
     * Same as the fragment overload, for a view already in hand such as a dialog button.
     */
    private static void tap(View view) throws Exception {
        view.performClick();
        AppHost.settle();
    }

    /** Picks a value in the number dialog now shown and confirms it. */
    private static void pick(int value) throws Exception {
        // Takes whichever dialog was shown last, so the caller must have just opened a dialog
        // holding a numberPicker and a tv_positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
        tap(dialog.findViewById(R.id.tv_positive));
    }

    private static void confirm() throws Exception {
        // Presses the positive button of the most recent AlertDialog; the restore page's
        // confirmations go through here.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void back(MainActivity activity) throws Exception {
        // Goes back one screen through the activity's back handling, then settles so the page
        // beneath is resumed before it is read.
        activity.onBackPressed();
        AppHost.settle();
    }

    @Test
    public void listShowsVersionAndBadgeAndOpensARingPageOnceTheBoundRingConnects() throws Exception {
        // With ota_available set, the list shows the upgrade badge; the version text is compared
        // as a literal.
        SPUtils.put(app, "ota_available", true);
        // The ring is bound but out of reach when the app starts.
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:01");
        MainActivity activity = openSettings(ring);
        SettingFragment settings = Screens.top(activity, SettingFragment.class);
        assertEquals(app.getString(R.string.settings), Screens.text(settings, R.id.tv_title));
        assertEquals("20.36.59", Screens.text(settings, R.id.tv_version));
        assertEquals(View.VISIBLE, Screens.view(settings, R.id.tv_upgrade_state).getVisibility());
        assertEquals(View.GONE, Screens.view(settings, R.id.rl_contact).getVisibility());

        // Installing the ring only now makes it reachable, so the tap below is what makes the app
        // connect, show the syncing toast and open the page.
        ring.install();
        tap(settings, R.id.rl_features);

        assertEquals(app.getString(R.string.syncing), ShadowToast.getTextOfLatestToast());
        assertTrue(ring.isConnected());
        assertEquals(FeaturesFragment.class.getName(), activity.getCurrentFragment());
        // The ring reported contacts support while the list was covered.
        assertEquals(View.VISIBLE, Screens.view(settings, R.id.rl_contact).getVisibility());
    }

    @Test
    public void afterAManualDisconnectRingPagesAskToBindFirst() throws Exception {
        // manual_disconnect keeps the app from connecting even though the ring is bound and
        // reachable, so a ring page is refused with a toast and the list stays on top.
        SPUtils.put(app, "manual_disconnect", true);
        MainActivity activity = openSettings(new RingStandIn("C0:FF:EE:00:08:02").install());

        tap(Screens.top(activity, SettingFragment.class), R.id.rl_features);

        assertEquals(app.getString(R.string.bind_device_first), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingFragment.class.getName(), activity.getCurrentFragment());
    }

    @Test
    public void featuresAreKeptAndSentToTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:03").install();
        ring.firmwareVersion = "41.01.02.03";
        MainActivity activity = openSettings(ring);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_features);
        FeaturesFragment features = Screens.top(activity, FeaturesFragment.class);

        // Each change reaches the ring at once: time format from picker value 1; long-sit on with
        // picker value 1, which the ring and the page both record as 90 minutes; and lift-to-view
        // on.
        tap(features, R.id.rl_timeFormat);
        pick(1);
        tap(features, R.id.sb_longsit);
        pick(1);
        tap(features, R.id.sb_liftarm);

        assertEquals(1, ring.timeFormat);
        assertTrue(ring.longSit);
        assertEquals(90, ring.longSitMinutes);
        assertTrue(ring.liftToView);
        // Leaving and reopening builds the page again, so the row texts and the switch below come
        // from stored values, not from the old views.
        back(activity);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_features);
        features = Screens.top(activity, FeaturesFragment.class);
        assertEquals(app.getString(R.string.display_time_date), Screens.text(features, R.id.tv_display_timeFormat));
        assertEquals("90" + app.getString(R.string.minutes), Screens.text(features, R.id.tv_longsit_time));
        assertTrue(((CompoundButton) Screens.view(features, R.id.sb_liftarm)).isChecked());

        // Switching long-sit off opens no picker and sends the change to the ring directly.
        tap(features, R.id.sb_longsit);
        assertFalse(ring.longSit);
    }

    @Test
    public void notificationTogglesAreKeptAndVibrateReachesTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:04").install();
        // Granted before the app starts, so the notification page runs with phone-state and
        // contacts access.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS);
        MainActivity activity = openSettings(ring);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_notify);
        NotificationSettingsFragment notify = Screens.top(activity, NotificationSettingsFragment.class);

        tap(notify, R.id.sb_call);
        tap(notify, R.id.sb_shock);
        assertTrue(ring.vibrate);
        // After reopening, both switches read back as on; only the vibrate switch is checked
        // against the ring.
        back(activity);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_notify);

        notify = Screens.top(activity, NotificationSettingsFragment.class);
        assertTrue(((CompoundButton) Screens.view(notify, R.id.sb_call)).isChecked());
        assertTrue(((CompoundButton) Screens.view(notify, R.id.sb_shock)).isChecked());
        // Turning vibrate off again is also sent at once.
        tap(notify, R.id.sb_shock);
        assertFalse(ring.vibrate);
    }

    @Test
    public void profileReachesTheSportPageAndTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:05").install();
        MainActivity activity = openSettings(ring);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_userinfo);
        UserInfoFragment user = Screens.top(activity, UserInfoFragment.class);

        // Sex is chosen with radio buttons, not a picker, so its dialog is handled by hand; the
        // woman option reaches the ring as 1.
        tap(user, R.id.rl_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        ((RadioButton) sex.findViewById(R.id.rb_woman)).setChecked(true);
        tap(sex.findViewById(R.id.tv_positive));
        tap(user, R.id.rl_age);
        pick(35);
        tap(user, R.id.rl_height);
        pick(182);
        tap(user, R.id.rl_weight);
        pick(77);
        // Picker value 11 for the step goal ends as a goal of 12000 steps, and value 7 for sleep
        // is stored as target_sleep.
        tap(user, R.id.rl_target);
        pick(11);
        tap(user, R.id.rlSleep);
        pick(7);
        // After switching to pounds, the stored 77 kg shows as 170 pounds (77 × 2.2046 ≈ 169.8),
        // while the ring still receives 77.
        tap(user, R.id.unit_dist_miles);
        tap(user, R.id.unit_weight_pounds);
        assertEquals("170 " + app.getString(R.string.pounds), Screens.text(user, R.id.tv_weight));
        // The ring fields are checked after leaving the page, once the profile has been sent.
        back(activity);

        assertEquals(1, ring.profileSex);
        assertEquals(35, ring.profileAge);
        assertEquals(182, ring.profileHeight);
        assertEquals(77, ring.profileWeight);
        assertEquals(12000, ring.profileSteps);
        assertTrue(ring.profileMiles);
        // A second back returns to the home pages, where the sport page shows the miles unit and
        // the new step goal; the sleep goal is read with 8 as the default when absent.
        back(activity);
        SportFragment sport = Screens.page(activity, SportFragment.class);
        assertEquals("mi", Screens.text(sport, R.id.tv_bottom_left_num_unit));
        assertTrue(Screens.text(sport, R.id.tv_bottom_des).endsWith(": 12000 " + app.getString(R.string.steps)));
        assertEquals(7, SPUtils.get(app, "target_sleep", 8));
    }

    @Test
    @Config(qualifiers = "fa")
    public void aHeightInFeetIsKeptWhereDigitsAreNotLatin() throws Exception {
        // Under the fa qualifier the locale's digits are not Latin, and the feet chosen must still
        // be stored as numbers.
        MainActivity activity = openSettings(null);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_userinfo);
        UserInfoFragment user = Screens.top(activity, UserInfoFragment.class);

        // The big picker holds the feet and the little one the rest; 5 and 8 are expected as 5.08
        // in user_height_foot and 155 in user_height.
        tap(user, R.id.unit_height_foot);
        tap(user, R.id.rl_height);
        Dialog height = ShadowDialog.getLatestDialog();
        ((NumberPicker) height.findViewById(R.id.numberPicker_big)).setValue(5);
        ((NumberPicker) height.findViewById(R.id.numberPicker_little)).setValue(8);
        tap(height.findViewById(R.id.tv_positive));

        assertEquals(5.08f, (float) SPUtils.get(app, "user_height_foot", 0f), 0);
        assertEquals(155, SPUtils.get(app, "user_height", 0));
    }

    @Test
    public void restoreClearsTheAppsDataAndResetsTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:06").install();
        // A record a minute old gives the home page 4321 steps, and one heart-rate row is saved
        // straight to LitePal, so both tables hold data to clear.
        ring.addRecord(1, System.currentTimeMillis() - 60_000, 4321, 60, 0);
        HeartRateModel heartRate = new HeartRateModel();
        heartRate.setHeartRate(72);
        heartRate.save();
        MainActivity activity = openSettings(ring);
        assertEquals("4321 " + app.getString(R.string.steps),
                Screens.text(Screens.page(activity, SportFragment.class), R.id.tv_count));
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_restore_factory);
        RestoreFragment restore = Screens.top(activity, RestoreFragment.class);

        // Clearing app data empties the StateModel and HeartRateModel tables and resets the sport
        // page to 0 without a restart.
        tap(restore, R.id.rl_restore_clear_app);
        confirm();
        assertEquals(0, DataSupport.findAll(StateModel.class).size());
        assertEquals(0, DataSupport.findAll(HeartRateModel.class).size());
        assertEquals("0 " + app.getString(R.string.steps),
                Screens.text(Screens.page(activity, SportFragment.class), R.id.tv_count));

        // Clearing the wristband, after its confirmation, has the ring perform a factory reset.
        tap(restore, R.id.rl_restore_clear_wristband);
        confirm();
        assertTrue(ring.factoryReset);
    }

    @Test
    public void findWristbandOffersVibrationFirstThenBuzzesTheRing() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:08:07").install();
        MainActivity activity = openSettings(ring);

        // With vibration off, the first search does not buzz; it offers a dialog whose positive
        // action opens the notification page, where vibration is then switched on.
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_search);
        assertEquals(0, ring.buzzCount);
        tap(((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE));
        NotificationSettingsFragment notify = Screens.top(activity, NotificationSettingsFragment.class);
        tap(notify, R.id.sb_shock);
        back(activity);

        // The second search buzzes the ring once and reports success.
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_search);
        assertEquals(1, ring.buzzCount);
        assertEquals(app.getString(R.string.search_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyShowsTheText() throws Exception {
        MainActivity activity = openSettings(null);

        tap(Screens.top(activity, SettingFragment.class), R.id.rl_privacy);

        // The privacy row starts a separate activity, so the started intent is taken from the
        // application shadow and built into a real activity to read its page.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), ((TextView) policy.findViewById(R.id.tv_title)).getText().toString());
        // The policy text is found by position: the second child of the layout root, then that
        // child's first child; a change to that layout breaks this lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        assertEquals(app.getString(R.string.privacy_policy_text), text.getText().toString());
    }

    @Test
    public void thirdPartyKeepsGoogleFitAndShowsWeRunOnlyWhereSupported() throws Exception {
        MainActivity activity = openSettings(null);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_third_party);
        ThirdPartyFragment third = Screens.top(activity, ThirdPartyFragment.class);
        assertEquals(app.getString(R.string.third_party), Screens.text(third, R.id.tv_title));
        // The WeRun row stays hidden until support_werun is set; the flag is written while the
        // page is closed, so the reopened page reads it.
        assertEquals(View.GONE, Screens.view(third, R.id.rl_werun).getVisibility());

        // The Google Fit switch is turned on here and must still be on when the page is rebuilt.
        tap(third, R.id.sb_google_fit);
        back(activity);
        SPUtils.put(app, "support_werun", true);
        tap(Screens.top(activity, SettingFragment.class), R.id.rl_third_party);

        third = Screens.top(activity, ThirdPartyFragment.class);
        assertTrue(((CompoundButton) Screens.view(third, R.id.sb_google_fit)).isChecked());
        assertEquals(View.VISIBLE, Screens.view(third, R.id.rl_werun).getVisibility());
    }
}
