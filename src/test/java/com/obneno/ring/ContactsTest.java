/*
 * Robolectric tests of the contacts page reached from settings, where contacts are added through
 * the + dialog or the phone's contact picker and removed with a long press. Contacts go to the
 * ring only when the user leaves the page. The first test then reads what the RingStandIn
 * recorded: its device-info commands, the contacts file and that file's request header, and checks
 * the bin byte by byte. The other tests check that an empty picker result keeps the dialog open,
 * and that a repeated number or a 21st contact is refused without adding a row.
 */
package com.obneno.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.ContactsFragment;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.model.PhoneBookModel;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ContactsFragment openContacts(MainActivity activity) throws Exception {
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_contact).performClick();
        AppHost.settle();
        return Screens.top(activity, ContactsFragment.class);
    }

    /** Taps +, fills the dialog and taps OK; returns the dialog. */
    private AlertDialog add(ContactsFragment contacts, String name, String phone) throws Exception {
        // iv_righ is the + icon; the dialog it opens is reached through ShadowAlertDialog, which
        // records the latest dialog shown.
        Screens.view(contacts, R.id.iv_righ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_phone_number)).setText(phone);
        dialog.findViewById(R.id.tv_positive).performClick();
        AppHost.settle();
        return dialog;
    }

    private static int count(ContactsFragment contacts) {
        return ((RecyclerView) Screens.view(contacts, R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void contactsAddedOnThePageReachTheRingWhenLeavingIt() throws Exception {
        RingStandIn ring = new RingStandIn("C0:FF:EE:00:00:10").install();
        SPUtils.put(app, "target_address", ring.address);
        // Read-contacts permission is granted before start so the picker path can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        ContactsFragment contacts = openContacts(activity);

        add(contacts, "Ann", "5550101");
        add(contacts, "Cid", "5550199");
        // Bob comes from the phone's contacts through the picker.
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        cursor.setResults(new Object[][]{{"Bob", "555-01 02"}});
        shadowOf(app.getContentResolver()).setCursor(picked, cursor);
        Screens.view(contacts, R.id.iv_righ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.iv_read_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The number arrives as "555-01 02", and the dialog keeps only its digits, "5550102".
        assertEquals("5550102", ((EditText) dialog.findViewById(R.id.et_phone_number)).getText().toString());
        dialog.findViewById(R.id.tv_positive).performClick();
        AppHost.settle();
        // Cid is deleted with a long press.
        RecyclerView list = Screens.view(contacts, R.id.rv_list);
        // Rows stay in the order they were added (Ann, Cid, Bob), so position 1 is Cid.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(2, count(contacts));

        // Leaving the page starts the transfer; the 10 s idle lets its delayed steps run on the
        // main looper.
        Screens.view(contacts, R.id.iv_left).performClick();
        AppHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The ring was told to clear its contacts, got the bin, then was asked for its info again.
        List<byte[]> info = ring.received(BluetoothLeService.CMD_DEVICE, BluetoothLeService.KEY_DEVICE_INFO);
        // Index 2 is 1 in the next-to-last device-info command and 0 in the last one.
        assertEquals(1, info.get(info.size() - 2)[2]);
        assertEquals(0, info.get(info.size() - 1)[2]);
        byte[] bin = ring.files.get(RingStandIn.FILE_CONTACTS);
        // A 64-byte header plus one 64-byte record per contact, 192 bytes for two.
        assertEquals(64 + 2 * 64, bin.length);
        int version = (int) SPUtils.get(app, "contact_version", 0);
        int checksum = 0;
        // The checksum is the plain sum of the unsigned record bytes, starting after the header at
        // offset 64.
        for (int i = 64; i < bin.length; i++) {
            checksum += bin[i] & 0xff;
        }
        // Bin header: count, 64, 32, 32, 0, version, checksum of the records (low byte first).
        assertEquals(Arrays.asList(2, 0, 64, 32, 32, 0, version & 0xff, version >> 8, checksum & 0xff, checksum >> 8),
                Arrays.asList(bin[0] & 0xff, bin[1] & 0xff, bin[2] & 0xff, bin[3] & 0xff, bin[4] & 0xff,
                        bin[5] & 0xff, bin[6] & 0xff, bin[7] & 0xff, bin[8] & 0xff, bin[9] & 0xff));
        // The request header carried the count and version (concat header of file type 7).
        byte[] header = ring.fileHeaders.get(RingStandIn.FILE_CONTACTS);
        // The request header is the other way round, high byte first: the count in bytes 2 and 3,
        // the version in bytes 7 and 8.
        assertEquals(2, ((header[2] & 0xff) << 8) | (header[3] & 0xff));
        assertEquals(version, ((header[7] & 0xff) << 8) | (header[8] & 0xff));
        // Records: name length and UTF-16LE name at 0, number length and ASCII number at 32.
        assertEquals("Ann", new String(bin, 66, bin[64], StandardCharsets.UTF_16LE));
        assertEquals("5550101", new String(bin, 98, bin[96], StandardCharsets.US_ASCII));
        assertEquals("Bob", new String(bin, 130, bin[128], StandardCharsets.UTF_16LE));
        assertEquals("5550102", new String(bin, 162, bin[160], StandardCharsets.US_ASCII));
        // The ring's reply to clear_flash 0 reports the stored checksum, which now matches the app's.
        assertEquals(SPUtils.get(app, "contact_checksum", -1), SPUtils.get(app, "contact_fw_checksum", -2));
    }

    @Test
    public void aPickerResultWithNoContactLeavesTheDialogOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = AppHost.start();
        AppHost.settle();
        ContactsFragment contacts = openContacts(activity);

        Screens.view(contacts, R.id.iv_righ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.iv_read_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with no data URI is an empty pick; the dialog must stay open so the user can
        // still type a contact.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AppHost.settle();

        assertTrue(dialog.isShowing());
    }

    @Test
    public void aRepeatedNumberAndA21stContactAreRefused() throws Exception {
        SPUtils.put(app, "has_contacts", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Numbers run "555001" to "555009" and then "5550010" to "5550019", so "555007" below
        // repeats N7's number.
        for (int i = 1; i <= 19; i++) {
            PhoneBookModel model = new PhoneBookModel();
            model.setName("N" + i);
            model.setPhoneNumber("55500" + i);
            model.save();
        }
        ContactsFragment contacts = openContacts(AppHost.start());
        assertEquals(19, count(contacts));

        AlertDialog dialog = add(contacts, "Again", "555007");
        // The repeated number is refused with a toast and not saved; the negative button then
        // closes that dialog.
        assertEquals(app.getString(R.string.phone_number_exist), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.tv_negative).performClick();
        AlertDialog twenty = add(contacts, "Twenty", "5550020");
        assertEquals(20, count(contacts));

        Screens.view(contacts, R.id.iv_righ).performClick();
        AppHost.settle();
        assertEquals(app.getString(R.string.max_contacts_size), ShadowToast.getTextOfLatestToast());
        // At 20 contacts the + tap only shows a toast and opens no dialog, so the latest dialog is
        // still the 20th add's, and the database holds 20 rows.
        assertSame(twenty, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(20, DataSupport.findAll(PhoneBookModel.class).size());
    }
}
