/*
 * Shows a three-column grid of dial-face previews packaged in the app's assets and sends the
 * chosen face to the device. setItems is called by UpdateClockFragment, or by init from saved dial
 * settings when it was not. It filters the bin files by the flash size held in UpdateImage and
 * keeps two index-aligned lists: bin names in items and preview names in effects. Tapping a cell
 * opens a dialog with the preview, and tapping its sync text runs onSend. onSend reads the bin,
 * stores it with a progress callback in the UpdateImage singleton and sends the transfer
 * broadcast; the callback then moves the dialog's progress bar and dismisses the dialog at the
 * end.
 */
package com.obneno.ring.UpdateImage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.model.DialAssest;
import com.obneno.ring.app.MyApplication;
import com.obneno.ring.fragment.BaseFragment;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineImageFragment extends BaseFragment {

    /**
     * Filled by the view binder; null until binding has run.
     */
    RecyclerView listView;
    ImageAdapter adapter;
    private int page = 0;
    /**
     * items and effects are parallel: index i of each names the bin and the preview of the same
     * face.
     */
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> effects = new ArrayList<>();
    private Uri binpath;
    public static final int TakePhotoCode = 2;
    /**
     * Request code selectFile uses for the file picker.
     */
    public static final int BINCODE = 4;
    public static final int REQUEST_CROP = 5;
    public static final int AlbumCode = 1;
    public static final int EditCode = 3;
    public static final int FILE_CONTACT = 7;
    /**
     * Passed to UpdateImage.setBinData as the file-type byte of a dial face.
     */
    public static final int FILE_DAIL = 3;
    private static final String LASTPATH = "lastBinPath";
    private static final String imageName = "updateimage.jpg";
    private static final String TAG = "OnlineImageFragment";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private Uri imageUri;
    private int file_type;
    private static final int FILE_IMAGE = 0;
    private static final int FILE_ZHIKU = 1;
    private static final int FILE_FW = 2;
    /**
     * Dialog shown for the selected face, or null; set by the adapter callback and cleared when
     * the transfer ends.
     */
    private AlertDialog alert;

    /**
     * Asset folder prefix; null until setItems runs, which init uses to tell whether the lists
     * still need building.
     */
    private String assetPath;
    private ProgressBar bar;
    /**
     * Bin name chosen in the last opened dialog; onSend reads it.
     */
    private String selectedFile;
    private TextView tv_percent;

    @Override
    protected void init() {
        // Asks for storage read and write together, with request code 8, when either one is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= 23) {
            int hasWritePermission = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED || hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                String writer = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                String reader = Manifest.permission.READ_EXTERNAL_STORAGE;
                requestPermissions(new String[]{writer, reader}, 8);
            }

        }
        file_type = FILE_DAIL;

        try {
            // Rebuilds the lists from the dial values UpdateClockFragment saved, and pushes those
            // values into UpdateImage first so the flash-size filter in setItems uses them.
            if (assetPath == null) {
                int width = (int) SPUtils.get(MyApplication.getContext(), UpdateClockFragment.DIAL_WIDTH, 0);
                int height = (int) SPUtils.get(MyApplication.getContext(), UpdateClockFragment.DIAL_HEIGHT, 0);
                int color = (int) SPUtils.get(MyApplication.getContext(), UpdateClockFragment.DIAL_COLOR, 0);
                int flashSize = (int) SPUtils.get(MyApplication.getContext(), UpdateClockFragment.DIAL_FLASH_SIZE, 0);
                int platform = (int) SPUtils.get(MyApplication.getContext(), UpdateClockFragment.DIAL_PLATFORM, 0);
                UpdateImage.getInstance().setFWInfo(width, height, flashSize, color, platform);

                DialAssest dialAssest = new DialAssest(getContext(), width, height, UpdateImage.getInstance().getFlashSize(), UpdateImage.getInstance().getDialColor(), platform);
                setItems(dialAssest.onlineEffect(), dialAssest.onlineBin(), dialAssest.getAssetPath());
            }

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            listView.setLayoutManager(layoutManager);
            ArrayList<String> sources = new ArrayList<>();
            // Preview paths follow the filtered effects list, so grid position i matches index i
            // of items.
            for (int i = 0; i <effects.size(); i++) {
                sources.add(assetPath + "online/effect/" + effects.get(i));
            }
            adapter = new ImageAdapter(getContext(), sources, UpdateImage.getInstance().getPlatform());
            listView.setAdapter(adapter);

            adapter.setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is the adapter position as an Integer. It picks the bin in items and the preview in
     * effects at the same index.
     */
    private AdapterCallback callback = new AdapterCallback() {
        @Override
        void selectedItem(Object position) {
            // Each tap builds a fresh dialog view and reassigns bar and tv_percent to it, so later
            // progress goes to the newest dialog.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.sync_view, null);
            TextView tv_sync = view.findViewById(R.id.tv_sync);
            bar = view.findViewById(R.id.pb_sync_bar);
            // The bar shows full until the first progress report.
            bar.setProgress(100);

            // This is the same view as tv_sync, looked up a second time.
            View textView = view.findViewById(R.id.tv_sync);
            tv_percent = view.findViewById(R.id.tv_percent);

            // After a successful start the listener is removed so a second tap cannot send again,
            // and the dialog can no longer be dismissed with back or an outside touch; a refused
            // start leaves it cancelable.
            textView.setOnClickListener(v -> {
                if (onSend(v)) {
                    tv_percent.setText("");

                    textView.setOnClickListener(null);
                    tv_sync.setText(R.string.syning);

                    alert.setCancelable(false);
                } else {
                    alert.setCancelable(true);
                }
            });
            try {
                // An index outside the lists throws and is only logged, so the dialog still opens
                // but without a preview.
                selectedFile = items.get((Integer) position);
                ImageView iv = view.findViewById(R.id.iv_preview);

                String effectFile = effects.get((Integer) position);
                Log.d(TAG, effectFile);
                Bitmap bitmap;
                try (InputStream stream = getContext().getAssets().open(assetPath + "online/effect/" + effects.get((Integer) position ))) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }

                // The preview gets one dp per device pixel: a 240x240 dial shows as a 240dp
                // square.
                int one_dp = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
                lp.height =  one_dp * UpdateImage.getInstance().getHeight();
                lp.width = one_dp * UpdateImage.getInstance().getWidth();
                iv.setLayoutParams(lp);
                iv.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AlertDialog alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(view).create();
            alert.show();
            // The dialog is stored only after show; onSend and updateEnd reach it through this
            // field.
            OnlineImageFragment.this.alert = alert;
        }

    };

    /**
     * Keeps only bins whose byte size fits the device flash, together with the preview under the
     * same key. With 65536 bytes of flash, for example, a 40000-byte bin is kept and a 70000-byte
     * one is dropped. Keys are read from 0 up to size-1, and a bin that cannot be opened is
     * skipped without stopping the loop. The three fields are replaced together at the end.
     */
    public void setItems(HashMap<Integer, String> effects, HashMap<Integer, String> bin, String assetPath) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> effectItems = new ArrayList<>();
        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();
            for (int i = 0; i < bin.size(); i++) {
                try {
                    InputStream inputStream = assetManager.open(assetPath + "online/bin/" + bin.get(i));
                    int fileSize = inputStream.available();
                    if(fileSize <= UpdateImage.getInstance().getFlashSize()){
                        items.add(bin.get(i));
                        effectItems.add(effects.get(i));
                    }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.items = items;
        this.effects = effectItems;
        this.assetPath = assetPath;
    }

    private void saveBin(byte[] list) {
        try {
            String test = Environment.getExternalStorageDirectory() + "/test/ui/out/";
            File testFile = new File(test);
            if (!testFile.exists()) {
                testFile.mkdir();
            }
            testFile = new File(test + "image.bin");
            if (testFile.exists()) {
                testFile.delete();
            }

            testFile.createNewFile();

            FileOutputStream out = new FileOutputStream(testFile);
            out.write(list);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onSend(View view) {
        // Refuses while UpdateImage reports it is waiting, leaving the dialog untouched.
        if (UpdateImage.getInstance().getWait()) return false;
        // Without a connection the message goes both to a toast and to the dialog, which stays
        // dismissible.
        if (!BluetoothLeService.getConnectionState()) {
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
            tv_percent.setText(R.string.device_not_connect);
            if (alert != null) {
                alert.setCancelable(true);
            }
            return false;
        }

        byte[] bin = createBin(selectedFile);
        // A flash size of 0 skips this check.
        if (UpdateImage.getInstance().getFlashSize() != 0 && bin.length > UpdateImage.getInstance().getFlashSize()) {
            tv_percent.setText("flash size error");
            Log.e(TAG, "flash size error");
            return false;
        }
        // Data and callback are stored in UpdateImage before the broadcast below goes out.
        UpdateImage.getInstance().setBinData(bin, (byte) FILE_DAIL);
        UpdateImage.getInstance().setCallback(new UpdateCallback() {
            @Override
            public void percent(float p) {
                // The transfer goes on after the screen is gone; then there is no dialog to update.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    tv_percent.setText("");
                    // p is a fraction: 0.42 shows as 42.
                    bar.setProgress((int) (p * 100));
                });
            }

            @Override
            public void updateEnd(boolean isSuccess) {
                // Runs whatever the outcome, acting on the fragment's current dialog field.
                if (alert != null) {
                    alert.dismiss();
                    alert = null;
                }
            }
        });

        try {
            Intent intent = new Intent("com.obneno.ring.ACTION_MAX_UPDATE_IMAGE");
            getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Reads the whole asset into an array sized by available(), and returns null when the asset
     * cannot be opened or read.
     */
    private byte[] createBin(String selectedFile) {
        byte[] binData = null;
        try (InputStream stream = getContext().getAssets().open(assetPath + "online/bin/" + selectedFile)) {
            binData = new byte[stream.available()];
            stream.read(binData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binData;
    }

    private void selectFile() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result comes back with request code BINCODE.
        startActivityForResult(intent, BINCODE);
    }

    /**
     * Accepts only a URI whose path ends in .bin and shows a toast otherwise; an accepted path is
     * saved under LASTPATH and the URI is kept in binpath.
     */
    private void openBin(Intent data) {
        Uri uri = data.getData();
        String path = uri.getPath();
        if(!path.endsWith(".bin")){
            Toast.makeText(getContext(),"请选择bin 文件",Toast.LENGTH_LONG).show();
            return;
        }
        SPUtils.put(getContext(), LASTPATH, data.getData().getPath());

        binpath = data.getData();
        Log.d(TAG, data.getData().getPath());

    }

    public static OnlineImageFragment newInstance() {
        return new OnlineImageFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_edit_image_actvity;
    }
}
