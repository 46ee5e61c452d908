/*
 * Shows a camera preview with the legacy Camera API and takes a photo on a tap or three seconds
 * after a selfie broadcast, saving it to the gallery and showing a thumbnail that opens it. The
 * surface callback, onResume and camera switching open the camera through openCamera, which picks
 * a size with getSupportSize and resizes the SurfaceView to match. onPause and onDestroy release
 * the camera. Each shot goes through mCamera.takePicture into mPicture, which rotates the JPEG,
 * passes it to saveBitmap and refreshes the thumbnail from lastUri on Android 10+ or lastPhotoPath
 * below. isTakingPhoto blocks overlapping shots, and the fragment broadcasts the selfie flag as
 * true on resume and false on destroy.
 */
package com.obneno.ring.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obneno.ring.R;
import com.obneno.ring.app.MyApplication;
import com.obneno.ring.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

public class PhotoFragment2 extends BaseFragment {
    private static final Boolean DEBUG = true;
    private final String TAG = PhotoFragment2.class.getSimpleName();
    Camera mCamera;
    SurfaceView surfaceView;
    TextView tv_light;
    TextView tvDelay;
    ImageView iv_take;

    private final int CAMERA_FRONT = 1; // 前置摄像头
    private final int CAMERA_BACK = 0;  // 后置摄像头，默认打开
    /**
     * Holds CAMERA_BACK or CAMERA_FRONT, which is a facing choice and not a camera id; changeScene
     * maps it to the id of the first camera with that facing.
     */
    private int camera_position = CAMERA_BACK;
    /**
     * Set only through newInstance and setScreenWH. getSupportSize matches the portrait width
     * against a preview size's height and the height against its width.
     */
    private int screenW, screenH;
    /**
     * Set by the selfie trigger and by takePhoto; mPicture's finally clears it, and so does a shot
     * that finds no camera. While true, manual shots are ignored, including during the countdown.
     */
    private boolean isTakingPhoto = false;

    /**
     * Time when the last selfie trigger was accepted; any trigger within 6000 ms of it is dropped.
     */
    private long lastTime = 0;
    /**
     * MediaStore entry of the last saved photo on Android 10+. lastPhotoPath plays the same role
     * on older versions, and onResume clears the thumbnail when the matching one is missing.
     */
    private Uri lastUri;

    private String lastPhotoPath = "";

    @Override
    protected int getResourceId() {
        return R.layout.fragment_photo2;
    }

    /**
     * These values feed getSupportSize, so they need to be set before the preview surface is
     * created.
     */
    protected void setScreenWH(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
    }

    @Override
    protected void init() {
        // The camera opens on surfaceCreated because setPreviewDisplay needs a live surface. This
        // callback always restarts on the back camera, so any earlier front choice is reset when
        // the surface is recreated.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                camera_position = CAMERA_BACK;
                openCamera(holder, camera_position);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
        // The selfie receiver is registered only when a camera exists, and onDestroy repeats the
        // same check before unregistering so the two stay paired. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to it.
        if (checkCameraHardware(getContext())) {
            IntentFilter filter = new IntentFilter("com.obneno.ring.ACTION_SELFIE_DETECTED");
            ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            Toast.makeText(getContext(),getString(R.string.camera_not_available),Toast.LENGTH_SHORT).show();
            // Without a camera the fragment removes itself right after showing the message.
            popFragment();
        }
    }

    @Override
    public void onDestroy() {
        // Tells the rest of the app that selfie detection is no longer wanted; onResume sends the
        // same action with true.
        Intent intent = new Intent("com.obneno.ring.ACTION_SET_SELFIE");
        intent.putExtra("selfie", false);
        getContext().sendBroadcast(intent);
        if (checkCameraHardware(getContext())) {
            getContext().unregisterReceiver(receiver);
        }
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps; onResume reopens it through
        // changeScene.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera with the current facing. If the view has no width yet, openCamera
        // stops before starting the preview and surfaceCreated later opens it fully.
        changeScene(surfaceView.getHolder());
        // On Android 10+ the thumbnail stays only while lastUri is set. Below that it stays only
        // while the saved file still exists, so a photo removed elsewhere is no longer offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (lastUri == null) {
                iv_take.setImageBitmap(null);
                iv_take.setTag(null);
            }
        } else {
            File imageFile = new File(lastPhotoPath);
            if (!imageFile.exists()) {
                iv_take.setImageBitmap(null);
                iv_take.setTag(null);
            }
        }

        Intent intent = new Intent("com.obneno.ring.ACTION_SET_SELFIE");
        intent.putExtra("selfie", true);
        getContext().sendBroadcast(intent);
    }

    // 收到自拍信号后倒计时3秒拍照，6秒内只响应一次
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            if (action.equals("com.obneno.ring.ACTION_SELFIE_DETECTED")) {
                // Math.abs keeps the window working even if the clock moves back. With lastTime =
                // 5000, a trigger at 10000 is dropped (5000 ms) and one at 12000 is accepted (7000
                // ms).
                if (Math.abs(System.currentTimeMillis() - lastTime) > 6000) {
                    // The flag is raised at once so that taps during the countdown are ignored.
                    // The delayed runnable or mPicture lowers it again.
                    isTakingPhoto = true;
                    lastTime = System.currentTimeMillis();
                    // Animates 3 down to 0 over 4000 ms, while the shot fires on its own 3000 ms
                    // timer. The countdown text and the shutter are therefore timed separately,
                    // and the label hides only when the value reaches 0.
                    ValueAnimator animator = ValueAnimator.ofInt(3, 2, 1, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // tvDelay is null after unbind, so updates that arrive once the views
                            // are gone are skipped.
                            if (tvDelay != null) {
                                int delayTime = (int) animation.getAnimatedValue();
                                if (delayTime > 0) {
                                    tvDelay.setVisibility(View.VISIBLE);
                                    tvDelay.setText(String.valueOf(delayTime));
                                } else {
                                    tvDelay.setText("");
                                    tvDelay.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    animator.setRepeatCount(0);
                    animator.setDuration(4000);
                    animator.start();
                    // The Handler is tied to the current thread's looper. This receiver is
                    // registered without a handler, so onReceive and the delayed shot both run on
                    // the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // onPause may have released the camera during the delay; in that case
                            // the flag is lowered so that later shots are not blocked.
                            if (mCamera != null) {
                                mCamera.takePicture(callback, null, mPicture);
                            } else {
                                isTakingPhoto = false;
                            }
                        }
                    }, 3 * 1000);
                }
            }
        }
    };

    private Camera.ShutterCallback callback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    /**
     * Picks a preview size for a portrait display, where a camera size is landscape, so its height
     * is compared with screenW and its width with screenH. The first pass returns right away a
     * size whose height equals screenW and whose width fits within screenH. Otherwise it tracks
     * the size whose height/width ratio is closest to screenW/screenH and stops at an exact match.
     * For a 1080x1920 screen, a 1920x1080 size returns in the first pass.
     */
    private Size getSupportSize(@NonNull Camera mCamera) {
        List<Size> supportPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        Log.d(TAG, "surfaceview width: " + screenW + " height: " + screenH);
        float screenRatio = 1.0f * screenW / screenH;

        // Stays -1 only when no ratio difference falls below the starting 1000, and then the first
        // listed size is returned.
        int best_index = -1;
        // 先查找preview中是否存在与surfaceview相同宽高的尺寸
        float minRatio = 1000.0f;
        for (int currentIndex = 0; currentIndex < supportPreviewSizes.size(); currentIndex++) {
            Log.d(TAG, "width: " + supportPreviewSizes.get(currentIndex).width + " height: " + supportPreviewSizes.get(currentIndex).height);
            if (screenW == supportPreviewSizes.get(currentIndex).height && screenH >= supportPreviewSizes.get(currentIndex).width) {
                best_index = currentIndex;
                return supportPreviewSizes.get(best_index);
            } else {
                // 如果不存在，则选择宽高比最接近surfaceview的size
                float absRatio = Math.abs(1.0f * supportPreviewSizes.get(currentIndex).height / supportPreviewSizes.get(currentIndex).width - screenRatio);
                if (absRatio == 0) {
                    minRatio = absRatio;
                    best_index = currentIndex;
                    break;
                } else if (absRatio < minRatio) {
                    float h = supportPreviewSizes.get(currentIndex).height;
                    float w = supportPreviewSizes.get(currentIndex).width;
                    Log.d(TAG, "best size: width " + h + " height: " + w);
                    minRatio = absRatio;
                    best_index = currentIndex;
                }
            }
        }
        if (best_index != -1) {
            // 已找到宽高比最接近的尺寸
            if (minRatio != 0) {
                // 宽高比不完全相同时，寻找差值同为最小且宽或高不大于屏幕的尺寸
                for (int i = 0; i < supportPreviewSizes.size(); i++) {
                    float r = Math.abs((float) (supportPreviewSizes.get(i).height) / supportPreviewSizes.get(i).width - screenRatio);
                    // Rescans from index 0 for the earliest size tied at the minimal difference
                    // with one side that fits. Either side is enough: for a 720x1280 screen, a
                    // 1280x768 size qualifies because 1280 <= 1280, even though 768 > 720.
                    if (r == minRatio
                            && (supportPreviewSizes.get(i).height <= screenW || supportPreviewSizes.get(i).width <= screenH)) {
                        best_index = i;
                        break;
                    }
                }
            }
            return supportPreviewSizes.get(best_index);
        } else {
            return supportPreviewSizes.get(0);
        }
    }

    /**
     * The screen size goes into fields and not into the empty Bundle, so it lasts only as long as
     * this instance.
     */
    public static PhotoFragment2 newInstance(int screenW, int screenH) {

        PhotoFragment2 fragment = new PhotoFragment2();
        fragment.setScreenWH(screenW, screenH);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs one autofocus cycle and, on success, switches to continuous-picture focus, except on
     * one specific device model, which is put back to plain auto focus. A failed focus changes
     * nothing. mCamera must be open when this is called.
     */
    private void doAutoFocus() {
        Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    // cancelAutoFocus ends the single-shot cycle before the focus mode is changed.
                    camera.cancelAutoFocus();
                    if (!Build.MODEL.equals("KORIDY H30")) {
                        Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters);
                    } else {
                        Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(FOCUS_MODE_AUTO);
                        camera.setParameters(parameters);
                    }
                }
            }
        });
    }

    /**
     * Receives every click bound by the view binder and dispatches on the view id. For iv_take,
     * the tag holds a Uri on Android 10+ and a path string below, matching what mPicture stores.
     */
    public void OnClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            popFragment();

        } else if (id == R.id.tv_light) {
            changeLight();

        } else if (id == R.id.iv_photo) {
            takePhoto();

        } else if (id == R.id.iv_scene) {
            // Flips the facing and reopens the camera. A later surfaceCreated still resets it to
            // the back camera.
            camera_position = (camera_position == CAMERA_BACK) ? CAMERA_FRONT : CAMERA_BACK;
            changeScene(surfaceView.getHolder());

        } else if (id == R.id.iv_take) {
            // A null tag means no photo has been taken yet, so the tap does nothing.
            if (iv_take.getTag() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType((Uri) iv_take.getTag(), "image/*");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File((String) iv_take.getTag());
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.obneno.ring.fileProvider", file), "image/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File((String) iv_take.getTag())), "image/*");
                    }
                }
                startActivity(intent);
            }
        }
    }


    /**
     * The flag is set before takePicture, so a second tap before mPicture runs is ignored. A null
     * mCamera raises NullPointerException, and the catch lowers the flag again.
     */
    private void takePhoto() {
        if (!isTakingPhoto) {
            try {
                isTakingPhoto = true;
                mCamera.takePicture(callback, null, mPicture);
            } catch (NullPointerException e) {
                isTakingPhoto = false;
            }
        }
    }


    /**
     * Exceptions of that type are swallowed, so a tap with no usable camera does nothing.
     */
    private void changeLight() {
        try {
            turnLight(mCamera);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Scans the camera info for the first camera with the wanted facing and opens it. If none
     * matches, openCamera is never called and the current camera state stays as it was.
     */
    private void changeScene(SurfaceHolder surfaceHolder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (camera_position == CAMERA_BACK && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                openCamera(surfaceHolder, i);
                break;
            } else if (camera_position == CAMERA_FRONT && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                openCamera(surfaceHolder, i);
                break;
            }
        }
    }

    /**
     * Releases the previous camera first, so at most one instance is held. Preview and picture
     * sizes both use the size from getSupportSize, and the view takes that size with width and
     * height swapped because the display is rotated 90 degrees. If the view has width 0, it stops
     * after opening, without a preview. On failure it retries with only the preview size and,
     * failing that, uses the first supported size.
     */
    private void openCamera(SurfaceHolder surfaceHolder, int cameraId) {
        releaseCamera();
        try {
            mCamera = Camera.open(cameraId); // attempt to get a Camera instance
            mCamera.setDisplayOrientation(90); // 预览画面旋转90度
            Parameters parameters = mCamera.getParameters();
            Size max_size = getSupportSize(mCamera);
            parameters.setPreviewSize(max_size.width, max_size.height);
            parameters.setPictureSize(max_size.width, max_size.height);
            // 修改surfaceview的尺寸，保证预览不被拉伸变形
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // For example, a 1920x1080 preview size makes the view 1080 wide and 1920 tall.
            params.height = max_size.width;
            params.width = max_size.height;
            surfaceView.setLayoutParams(params);
            if (surfaceView.getWidth() == 0) {
                return;
            }
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setKeepScreenOn(true);
            mCamera.setPreviewDisplay(surfaceView.getHolder());
            parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Camera.open itself failed, e.g. another app holds the camera: there is nothing to
            // retry with.
            if (mCamera == null) {
                return;
            }
            // Reads fresh parameters, so the retry drops the picture size and focus mode set above
            // and applies only the preview size.
            Parameters parameters = mCamera.getParameters();
            Size max_size = getSupportSize(mCamera);
            try {
                parameters.setPreviewSize(max_size.width, max_size.height);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params.height = max_size.width;
                params.width = max_size.height;
                surfaceView.setLayoutParams(params);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (Exception e2) {
                Log.e(TAG, "Exception e2");
                e2.printStackTrace();
                // Last fallback: the first supported size, with the same swapped view dimensions.
                // An exception here leaves openCamera.
                List<Size> supportSizes = mCamera.getParameters().getSupportedPreviewSizes();
                parameters.setPreviewSize(supportSizes.get(0).width, supportSizes.get(0).height);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params.height = supportSizes.get(0).width;
                params.width = supportSizes.get(0).height;
                surfaceView.setLayoutParams(params);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            }
        }
    }

    /**
     * Handles the JPEG from takePicture. It decodes and rotates the image to portrait, saves it
     * through saveBitmap and reloads a thumbnail of at most 200x200 from the record saveBitmap
     * updated. Errors are only logged. The finally block restarts the preview, which stops after
     * each capture, and lowers isTakingPhoto so the next shot can go ahead.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Bitmap mBm = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                if (camera_position == CAMERA_FRONT) {
                    matrix.preRotate(-90); // 前置摄像头旋转-90才是屏幕相对的90度
                } else {
                    matrix.preRotate(90); // 后置摄像头旋转90是屏幕相对为90度
                }
                try {
                    // filter=true smooths the rotated pixels. If memory runs out, nothing is
                    // saved, and the thumbnail below is loaded from the previous lastUri or
                    // lastPhotoPath.
                    Bitmap newBm = Bitmap.createBitmap(mBm, 0, 0, mBm.getWidth(), mBm.getHeight(), matrix, true);
                    saveBitmap(newBm);
                } catch (OutOfMemoryError e) {
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iv_take.setImageBitmap(ImageUtils.decodeBitmapWithOrientationMax(MyApplication.getContext(), lastUri, 200, 200));
                    iv_take.setTag(lastUri);
                } else {
                    iv_take.setImageBitmap(ImageUtils.decodeBitmapWithOrientationMax(lastPhotoPath, 200, 200));
                    iv_take.setTag(lastPhotoPath);
                }

            } catch (Exception e) {
                if (DEBUG)
                    Log.d(TAG, "File not found: " + e.getMessage());
            } finally {
                mCamera.startPreview();
                isTakingPhoto = false;
            }
        }
    };

    /**
     * Accepts a null camera, so onPause, onDestroy and openCamera can each call it whether or not
     * a camera is open.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
    }

    /**
     * Cycles the flash from off to on to auto and back to off, skipping modes the camera does not
     * support. From on it moves to auto if that is available and to off otherwise.
     * showCameraConfig updates the icon and lastFlashMode. Any other current mode, or a next mode
     * that is not supported, leaves everything unchanged.
     */
    public void turnLight(Camera mCamera) {
        if (mCamera == null || mCamera.getParameters() == null
                || mCamera.getParameters().getSupportedFlashModes() == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        String flashMode = mCamera.getParameters().getFlashMode();
        List<String> supportedModes = mCamera.getParameters()
                .getSupportedFlashModes();
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
                && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) { // 关闭状态
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(parameters);
            showCameraConfig(3);
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) { // 开启状态
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(parameters);
                showCameraConfig(4);
            } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                showCameraConfig(2);
                mCamera.setParameters(parameters);
            }
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
                && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            showCameraConfig(3);
            // The second call overrides the first, which leaves the light-off icon and
            // lastFlashMode 0.
            showCameraConfig(2);
        }
    }

    /**
     * Mirrors the displayed flash state: 0 means off, 1 on and 2 auto. It is written only by
     * showCameraConfig.
     */
    private int lastFlashMode = 0;

    /**
     * Style codes are 2 for off, 3 for on and 4 for auto; any other value does nothing. Only auto
     * shows text, and it has no background image.
     */
    public void showCameraConfig(int style) {
        switch (style) {
            case 2:
                tv_light.setText("");
                tv_light.setBackgroundResource(R.drawable.light_off);
                lastFlashMode = 0;
                break;
            case 3:
                tv_light.setText("");
                tv_light.setBackgroundResource(R.drawable.light_on);
                lastFlashMode = 1;
                break;
            case 4:
                tv_light.setText(getString(R.string.auto));
                tv_light.setBackgroundResource(0);
                lastFlashMode = 2;
                break;
            default:
                break;

        }
    }

    /**
     * FEATURE_CAMERA refers to a camera facing away from the screen, so a device with only a front
     * camera reports false.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named after the current time to the second. On
     * Android 10+ it inserts a MediaStore row under DCIM and records lastUri. Below that it writes
     * DCIM/Yoho/IMG_<time>.jpg and records lastPhotoPath. It returns false on any exception or a
     * null stream and true otherwise, and mPicture ignores the result.
     */
    private boolean saveBitmap(Bitmap newBitmap) {
        OutputStream fos;
        // 获取当前时间，进一步转化为字符串
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        Date date = new Date();
        // The name has one-second resolution, so on older versions two shots in the same second
        // get the same file name.
        String time = format.format(date);
        try {
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, time + ".jpg");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                imageUri = MyApplication.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fos = MyApplication.getContext().getContentResolver().openOutputStream(imageUri);
                lastUri = imageUri;
            } else {
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Yoho");

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    // A failed mkdirs does not stop the method; the FileOutputStream below then
                    // throws and the method returns false.
                    if (!mediaStorageDir.mkdirs()) {
                        if (DEBUG)
                            Log.d("MyCameraApp", "failed to create directory");
                    }
                }
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + time + ".jpg");
                fos = new FileOutputStream(mediaFile);
                lastPhotoPath = mediaFile.getAbsolutePath();
                imageUri = Uri.fromFile(mediaFile);
            }
            if (fos != null) {
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                if (imageUri != null) {
                    // Asks the media scanner to index the new image so that gallery apps list it.
                    MyApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Scans a single path with MediaScannerConnection and logs when the scan completes.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (DEBUG)
                    Log.i("TAG", "Finished scanning " + path);
            }
        });
    }


    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile() {
        // Builds the same DCIM/Yoho/IMG_<time>.jpg path as saveBitmap's pre-Android-10 branch but
        // only returns the File without creating it. It returns null when the directory cannot be
        // created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Yoho");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                if (DEBUG)
                    Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        Date date = new Date();
        String time = format.format(date);
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + time + ".jpg");

        return mediaFile;
    }

}
