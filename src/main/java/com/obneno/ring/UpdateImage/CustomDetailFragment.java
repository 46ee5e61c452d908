/*
 * Fragment for a custom watch-dial screen: the user picks one of several dial layouts, may replace
 * its background with an album or camera image cropped to the dial's aspect, sees a preview, then
 * sends the encoded dial. init loads the dial size and items, and selectIndex builds each preview.
 * OnClick starts either the background path (onBG, album or takePhoto, onActivityResult,
 * cropPhoto, afterCrop) or the send path (onSend, createBin, UpdateImage). The fields bg,
 * selectItem and cover are shared across these paths. The photo or crop path is also written to
 * shared preferences so it can be recovered if filePath or imageUri is lost. isSyncing blocks
 * clicks and selection while a transfer runs.
 */
package com.obneno.ring.UpdateImage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.model.DialAssest;
import com.obneno.ring.UpdateImage.model.ParseItemFile;
import com.obneno.ring.app.MyApplication;
import com.obneno.ring.fragment.BaseFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomDetailFragment extends BaseFragment {

    private static final String TAG = "CustomDetailActivity";
    /**
     * Preferences file and key that hold the path of the latest photo or crop target.
     * onActivityResult and afterCrop read it back when their fields are null.
     */
    private static final String CUSTON_IMAGE_URI = "custom_image_uri";
    private static final String TEMP_IMAGE_PATH = "temp_image_path";
    private static  final String imageName = "updateimage.jpg";


    /**
     * These starting values are replaced in init from SPUtils and UpdateImage. They serve as the
     * scale target for the background and as the crop aspect.
     */
    int dial_width = 0;
    int dial_height = 1;

    // bound by CustomDetailFragment$$ViewBinder
    RecyclerView list;
    ImageView image;
    ProgressBar progress;
    TextView tvSync;

    CustomAdapter adapter;
    /**
     * Asset paths of the default backgrounds, indexed in step with items. files[i] is item i's
     * background.
     */
    String[] files;
    List<ParseItemFile> items;
    ParseItemFile selectItem;
    Bitmap bgBMP;
    String assestPath;
    /**
     * Background chosen by the user. While it is non-null it replaces the asset background for
     * every item selected afterwards.
     */
    Bitmap bg;
    /**
     * Set true in onSend and false in updateEnd. While true, OnClick and selectIndex return at
     * once.
     */
    private boolean isSyncing = false;
    /**
     * Cover overlay path of the current item. selectIndex sets it and afterCrop reuses it for the
     * preview.
     */
    private String cover;

    private void onBG(){
        // A background needs a selected item to apply to. Otherwise the user only sees a toast.
        if(selectItem == null){
            Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        String list[] = {getString(R.string.album), getString(R.string.camera)};
        AlertDialog building = new AlertDialog.Builder(getContext())
                .setItems(list, (dialog, which) -> {
                    // Dialog entry 0 is the album. Any other entry opens the camera.
                    if (which == 0) album();
                    else takePhoto();
                }).create();
        building.show();
    }

    private void album(){
        Log.d(TAG, "album");
        Intent mIntent = new Intent(Intent.ACTION_PICK);//选择照片的意图，不是写真，是选择
        mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image comes back in onActivityResult under AlbumCode.
        startActivityForResult(mIntent, OnlineImageFragment.AlbumCode);//将这个意图代表的Activity启动，并且要求返回值。

    }

    /**
     * filePath is the camera or copy file. imageUri is where the crop app writes its output, and
     * afterCrop reads from it.
     */
    private File filePath;
    private Uri imageUri;

    private void takePhoto(){
        Log.d(TAG, "takePhoto");
        // When permission is missing the camera is not launched. On API 23+ permission is
        // requested and the method returns. On older APIs it returns after only checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, SettingFragment.PERMISSION_REQUEST_CODE_CAMERA2);
                return;
            }
        } else {
            int checkCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if(checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                return;
            }
        }

        File storageDir = MyApplication.getContext()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Uses the app's external pictures directory. If the directory can't be created, the
        // camera is not started.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return;
            }
        }
        // The name is "IMG_" + time to the second + imageName. Two shots in the same second get
        // the same name, and the old file is deleted first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date());
        File file = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + imageName);
        if(file.exists()){
            file.delete();
        }
        filePath = file;
        // Saved so onActivityResult can rebuild filePath if the fragment is recreated while the
        // camera app is open.
        saveImagePath(filePath.getAbsolutePath());
        Uri uriForFile = FileProvider.getUriForFile(getContext(),"com.obneno.ring.fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        startActivityForResult(intent, OnlineImageFragment.TakePhotoCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of any request are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == OnlineImageFragment.AlbumCode) { //album
            Uri uri = data.getData();
            cropPhoto(uri, false);
        }
        else if(requestCode == OnlineImageFragment.TakePhotoCode) {//take photo
            // filePath is null after recreation, so the path saved in takePhoto is used instead.
            // With no saved path the photo is dropped.
            if(filePath == null){
                String oldpath = getImagePath();
                if(oldpath == null) return;
                filePath = new File(oldpath);
            }
            Uri imgUri = FileProvider.getUriForFile(getContext(),"com.obneno.ring.fileProvider", filePath);
            cropPhoto(imgUri, true);
        }

        // This is checked apart from the album and camera branches, so a crop result always
        // reaches afterCrop.
        if (requestCode == OnlineImageFragment.REQUEST_CROP) {//crop succeed
            afterCrop(data);
        }
        else if(requestCode == 3){
            //相册选择结果
            afterAlbum(data);
        }
    }

    //裁剪结果
    private void afterCrop(Intent data) {
        // Reads the crop output from imageUri, or from the saved path if imageUri was lost. It
        // scales the image to exactly dial_width × dial_height without keeping its aspect: a
        // 480×560 crop for a 240×280 dial becomes 240×280. The result goes into bg and the
        // selected item. Any failure is only logged and leaves the preview as it was.
        Log.d(TAG, "afterTakePhoto");
        try {
            if (imageUri == null) {
                String oldpath = getImagePath();
                imageUri = Uri.fromFile(new File(oldpath));
            }
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            bg = Bitmap.createScaledBitmap(bmp, dial_width, dial_height, true);
            if (this.selectItem != null) {
                this.selectItem.setBackground(bg);
                // The preview is the item drawn over the new background plus the cover chosen in
                // selectIndex.
                image.setImageBitmap(this.selectItem.prevBitmap(bg, cover));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void afterAlbum(Intent data){

        Log.d(TAG, "afterAlbum");
        try {
            // Loads bg from whatever imageUri points to, without scaling or previewing. Errors are
            // only logged.
            bg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropPhoto(Uri uri, boolean fromCamera) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //sdk >= 29
        Uri newUri = uri;
        // On Android 10+ an album image is first copied into an app-owned JPEG, and the crop app
        // gets a FileProvider URI for that copy. If the copy fails, newUri falls back to the
        // picked URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !fromCamera){
            File storageDir = MyApplication.getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory");
                    return;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date());
            File file = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + imageName);
            if(file.exists()){
                file.delete();
            }
            filePath = file;
            saveImagePath(filePath.getAbsolutePath());
            newUri = FileProvider.getUriForFile(getContext(),"com.obneno.ring.fileProvider", file);
            try (InputStream openInputStream = MyApplication.getContext().getContentResolver().openInputStream(uri);
                 FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                // The picked image is decoded and re-encoded at JPEG quality 100. The stream is
                // flushed before try-with-resources closes it.
                Bitmap bmp = BitmapFactory.decodeStream(openInputStream);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();

            } catch (Exception e) {
                e.printStackTrace();
                newUri = uri;
            }
        }

        // Read and write grants let the crop activity read the input URI and write to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(newUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The aspect is passed as whole numbers, as crop apps read it. For example, a 240x280 dial
        // gives aspectX 240 and aspectY 280.
        intent.putExtra("aspectX", dial_width);
        intent.putExtra("aspectY", dial_height);

        // The output size is the dial size in dp converted to pixels. For example, with one_dp = 3
        // px, a 240×280 dial asks for 720×840.
        int one_dp = getResources().getDimensionPixelSize(R.dimen.one_dp);
        int crop_width = dial_width *  one_dp;
        int crop_height = dial_height *  one_dp;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newUri);
            // If the source is smaller than that in either direction, the output is reduced to fit
            // the source at a fixed width:height of 1:2. A 600×800 image gives 1200 > 800, so
            // 400×800. A 300×1000 image gives 600 ≤ 1000, so 300×600. If decoding fails, the pixel
            // size stays as computed.
            if(bitmap.getWidth() < crop_width || bitmap.getHeight() < crop_height){
                if(bitmap.getWidth() * 2 > bitmap.getHeight()) {
                    crop_height = bitmap.getHeight();
                    crop_width = crop_height / 2;
                }
                else{
                    crop_width = bitmap.getWidth();
                    crop_height = crop_width * 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("outputX", crop_width);
        intent.putExtra("outputY", crop_height);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false); //判断仅仅返回数据还是返回uri

        // Chooses where the crop is written. On Android 10+ it goes to newUri (the copy, the
        // camera file, or the picked URI). Below 10, a camera shot is overwritten. Below 10, an
        // album pick goes to a fixed file whose path is saved for afterCrop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            imageUri = newUri;
        } else if(fromCamera){
            imageUri = uri;
        } else {
            String path = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/take_photo_photo_custom_crop.jpeg";
            imageUri = Uri.fromFile(new File(path));
            saveImagePath(path);

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // imageUri is both the crop output and the URI afterCrop reads, so the two must stay equal
        // until the result arrives.
        startActivityForResult(intent, OnlineImageFragment.REQUEST_CROP);
    }

    @Override
    protected void init() {
            // If setItems was not called before init, the dial config is read from SPUtils (each
            // defaulting to 0) and passed to UpdateImage, and items are built from DialAssest. Any
            // exception is only logged, which can leave the screen half set up.
            try {
                if(files == null || assestPath == null){
                    dial_width =  (int)SPUtils.get(MyApplication.getContext(),"dial_width", 0);
                    dial_height =  (int)SPUtils.get(MyApplication.getContext(),"dial_height", 0);

                    int color = (int)SPUtils.get(MyApplication.getContext(), "dial_color", 0);
                    int size =  (int)SPUtils.get(MyApplication.getContext(),"dial_flash_size", 0);
                    int mPlatform =  (int)SPUtils.get(MyApplication.getContext(),"dial_platform", 0);

                    UpdateImage.getInstance().setFWInfo(dial_width, dial_height , size, color, mPlatform);
                    DialAssest dial = new DialAssest(getContext(), dial_width, dial_height , UpdateImage.getInstance().getFlashSize(), UpdateImage.getInstance().getDialColor(), mPlatform);
                    setItems(dial.customItems(0), dial.customBackground(), dial.getAssetPath());
                }

                // Read back from UpdateImage so later scaling and the preview size use what the
                // singleton holds.
                dial_height = UpdateImage.getInstance().getHeight();
                dial_width = UpdateImage.getInstance().getWidth();

                adapter = new CustomAdapter(getContext(), files);
                adapter.setAssetPath(assestPath);
                adapter.setItems(items);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                list.setLayoutManager(linearLayoutManager);
                list.setAdapter(adapter);
                adapter.setCallback(new AdapterCallback() {
                    @Override
                    public void selectedItem(Object object) {
                        // The adapter reports the tapped position as an Object. It is cast back to
                        // an index into items and files.
                        selectIndex((int)object);
                    }
                });

                // Progress shows full while idle. onSend sets it to 0 only during a transfer.
                progress.setProgress(100);
                selectIndex(0); //默认选中第一个
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Must be called before init to skip loading from SPUtils. pItems and files must line up by
     * index.
     */
    public void setItems(ArrayList<ParseItemFile> pItems, String[] files, String assetPath){
        items = pItems;
        this.files = files;
        this.assestPath = assetPath;
    }

    private void selectIndex(int index){

        if (isSyncing) return;
        try {
            // An out-of-range index throws here and is caught, so selectItem and the preview stay
            // unchanged.
            selectItem = items.get(index);
            tvSync.setText(R.string.sync_band);
            progress.setProgress(100);
            // The cover path is the asset path plus "custom/cover/<index>.png", so item 2 uses
            // cover 2.png.
            cover = assestPath + "custom/cover/"+index + ".png";
            // A user background wins over the asset background. Otherwise files[index] is decoded
            // into bgBMP, which onSend uses when bg is null.
            if(bg != null) {
                selectItem.setBackground(bg);
                setImage(selectItem.prevBitmap(bg, cover));
            }
            else{
                try (InputStream in = getContext().getAssets().open(files[index])) {
                    bgBMP = BitmapFactory.decodeStream(in);
                }
                selectItem.setBackground(bgBMP);
                Bitmap bmp = selectItem.prevBitmap(bgBMP, cover);
                // With DialAssest.TEST set, the preview is also written to external storage.
                if(DialAssest.TEST != null) saveBitmap(bmp);
                setImage(bmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.custom_detail_fragment;
    }

    private void setImage(Bitmap bm){
        // The view is sized to the dial (width and height from UpdateImage times one_dp), whatever
        // the bitmap's size. The cast assumes a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)image.getLayoutParams();
        int one_dp = getResources().getDimensionPixelSize(R.dimen.one_dp);
        layoutParams.width = UpdateImage.getInstance().getWidth() *  one_dp;
        layoutParams.height = UpdateImage.getInstance().getHeight() *  one_dp;
        image.setLayoutParams(layoutParams);
        image.setImageBitmap(bm);
    }

    /**
     * Called by the view binder for both tv_change_bg and tv_sync. Taps are ignored during a
     * transfer.
     */
    public void OnClick(View view){
        if (isSyncing) return;
        int id = view.getId();
        if(id == R.id.tv_change_bg){
            onBG();
        }
        else if(id == R.id.tv_sync){
            onSend(view);
        }
    }

    private void onSend(View view){
        // A send needs a connection, no lock in UpdateImage, and a selected item. Any failure
        // shows the same not-connected toast.
        if(!BluetoothLeService.getConnectionState() || UpdateImage.getInstance().getIsLock() || selectItem == null){
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
            return;
        }

        // Uses the user's background if there is one, else the asset background loaded by
        // selectIndex.
        byte[] buff = createBin(bg == null ? bgBMP : bg);
        // No bytes: the dial's background could not be read.
        if(buff == null){
            Toast.makeText(getContext(), R.string.sync_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // A flash size of 0 skips the check. With 100000 and a 120000-byte result, the send is
        // refused.
        if(UpdateImage.getInstance().getFlashSize() != 0 && buff.length > UpdateImage.getInstance().getFlashSize()){
            Toast.makeText(getContext(), "not enough buffer size", Toast.LENGTH_LONG).show();
            Log.e(TAG, "not enough buffer size");
            return;
        }

        // From here until updateEnd, clicks and selection are blocked and setIsBack(true) is in
        // effect.
        isSyncing = true;
        tvSync.setText(R.string.syning);
        progress.setProgress(0);
        mainActivity.setIsBack(true);
        UpdateImage.getInstance().setBinData(buff, (byte) OnlineImageFragment.FILE_DAIL);
        UpdateImage.getInstance().setCallback(new UpdateCallback() {
            @Override
            public void percent(float p) {

                // p is a fraction: 0.5 gives 50. Text changes are posted to the main looper.
                int pro = (int) (100 * p);
                progress.setProgress(pro);
                if(pro >= 100){ //主线程 更改文字显示
                    new Handler(Looper.getMainLooper()).post(
                        ()->{
                            tvSync.setText(R.string.sync_success);
                        }
                    );
                }
                Log.d(TAG, "percent: " + p);
            }

            @Override
            public void updateEnd(boolean isSuccess) {
                // isSyncing and the back flag are reset on the callback's own thread. Only the
                // text and progress updates are posted to the main thread.
                isSyncing  = false;
                mainActivity.setIsBack(false);
                new Handler(Looper.getMainLooper()).post(
                    () -> {
                        if(!isSuccess) {
                            tvSync.setText(R.string.sync_failed);
                        }
                        else {
                            tvSync.setText(R.string.sync_success);
                        }
                        progress.setProgress(100);

                    }
                );
            }
        });
        // The broadcast is sent after the bytes and callback are set in UpdateImage. A failure to
        // send is only logged.
        try {
            Intent intent = new Intent("com.obneno.ring.ACTION_MAX_UPDATE_IMAGE");
            getActivity().sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts the background to dial-size RGB_565 and builds the item bytes. target_name "MSM3"
     * or "MSM4" sets the second flag, and platform 5 sets the last. On any exception the bytes are
     * built from whatever background the item already holds. Null when no background can be read.
     */
    private byte[] createBin(Bitmap bg) {
        boolean is24 = DateFormat.is24HourFormat(getContext());
        String targetName = (String)SPUtils.get(getContext(), "target_name", "");
        UpdateImage updateImage = UpdateImage.getInstance();
        byte[] bin;
        try {
            if (bg != null) {
                // Scales to the dial size, then copies each pixel into an RGB_565 bitmap, which
                // keeps 16 bits per pixel. A 240×280 dial takes 67200 getPixel/setPixel pairs.
                bg = Bitmap.createScaledBitmap(bg, dial_width, dial_height, true);
                Bitmap bm = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.RGB_565);
                for(int i = 0; i < bg.getWidth(); i++){
                    for (int j = 0; j < bg.getHeight(); j++){
                        bm.setPixel(i , j , bg.getPixel(i, j));
                    }
                }
                selectItem.setBackground(bm);
            }

            // The test path builds from a fixed asset bitmap, always passes false as the last
            // flag, and saves the bytes and preview.
            if(DialAssest.TEST != null){ //test
                Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open(
                        "test/"+DialAssest.TEST+"/idle_view/背景图片/"+DialAssest.TEST+".bmp"));
                selectItem.setBackground(bitmap);
                Bitmap saveBMP = selectItem.prevBitmap(bitmap);
                bin = selectItem.createBytes(is24, targetName.equals("MSM3")  || targetName.equals("MSM4"), updateImage.getDialColor(), false);
                if(DialAssest.TEST != null) saveBin(bin, saveBMP);
            }
            else {
                bin = selectItem.createBytes(is24, targetName.equals("MSM3")  || targetName.equals("MSM4"), updateImage.getDialColor(), updateImage.getPlatform() == UpdateImage.PLATFORM_YICHIP);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // The retry uses whatever background the item holds at that point, such as one set
            // earlier in this method before the failure.
            bin = selectItem.createBytes(is24, targetName.equals("MSM3")  || targetName.equals("MSM4"), updateImage.getDialColor(), updateImage.getPlatform() == UpdateImage.PLATFORM_YICHIP);
        }

        return bin;
    }

    /**
     * Writes the bytes to the app's documents folder as image_hh_mm_ss.bin. hh is 12-hour with no
     * marker, so runs 12 hours apart give the same name and the earlier file is deleted. The
     * preview always overwrites 1.png.
     */
    public static void saveBin(byte[] bin, Bitmap bm){
        try {
            String path = MyApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
            File f = new File(path);
            SimpleDateFormat sdf = new SimpleDateFormat("_hh_mm_ss", Locale.CHINA);
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(path + "/image" + sdf.format(new Date()) + ".bin");
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(bin);
            outputStream.flush();
            outputStream.close();

            f = new File(path + "/1.png");
            outputStream = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap as JPEG into test/ui/out/<TEST>.bmp on external storage. The folder is
     * not created here, and any failure is silently dropped.
     */
    public static void saveBitmap(Bitmap bitmap){ //test
        String s = Environment.getExternalStorageDirectory() +"/test/ui/out/" + DialAssest.TEST + ".bmp";
        try{
            FileOutputStream fileOutputStream= new FileOutputStream(s);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e){

        }
    }

    /**
     * Creates test/ui/out with a single mkdir and writes image<scale>.bin there, replacing an
     * existing file.
     */
    public static void saveBin(byte[] bin, String scale){ //test
        try {
            String path = Environment.getExternalStorageDirectory() + "/test/ui/out/";
            File f = new File(path);
            if (!f.exists()){
                f.mkdir();
            }

            path += "image" + scale + ".bin";
            f = new File(path);
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(bin);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * apply writes the path in the background. Each new photo or crop target replaces the last
     * one.
     */
    private void saveImagePath(String path){
       MyApplication.getContext().getSharedPreferences(CUSTON_IMAGE_URI, Context.MODE_PRIVATE)
                .edit().putString(TEMP_IMAGE_PATH,path).apply();
    }

    /**
     * Returns null if no path was ever saved. Callers treat that as nothing to recover.
     */
    private String getImagePath(){
        return MyApplication.getContext().getSharedPreferences(CUSTON_IMAGE_URI, Context.MODE_PRIVATE)
                .getString(TEMP_IMAGE_PATH, null);
    }
}
