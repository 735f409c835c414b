/*
 * Holds request codes for picking files or capturing from the camera, a shared progress dialog,
 * and camera index lookup. The progress dialog is reference-counted. createProgress either adds
 * one holder for the same context or replaces the dialog and resets the count to 1. closeProgress
 * removes one holder and schedules the hide 500 ms later on the main looper, so a createProgress
 * inside that window cancels the hide and the same dialog stays up. closeProgressNow hides at
 * once. getCamera chooses between the camera2 and old Camera lookups by API level.
 */
package com.session.core.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.ISessiaProgressHelperKt;
import com.garraria.ArgumentHasher;

public class PickFileUtils {
    public static boolean useSystemCamera = true;

    /**
     * Request codes, one per pick source, told apart by value.
     */
    public static int PICK_IMAGE_FROM_FILE = 5235;
    public static int PICK_FROM_CAMERA = 5236;
    public static int PICK_IMAGE_OR_VIDEO_FROM_FILE = 5237;
    public static int PICK_VIDEO_FROM_FILE = 5238;
    public static int PICK_VIDEO_FROM_CAMERA = 5239;


    static ProgressDialogView progressDialog;
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper after a delay and hides the dialog only if no holder is left by
     * then.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressCounter <= 0 && progressDialog != null) {
                progressDialog.hide();
                progressDialog = null;
            }
        }
    };

    /**
     * Number of open createProgress calls not yet matched by a close.
     */
    static int progressCounter = 1;

    /**
     * Each call removes one holder. Removing the pending post first means only the last close in a
     * burst schedules the hide, 500 ms after that close.
     */
    public static void closeProgress() {
        progressCounter--;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
    }

    /**
     * Same counting rule as closeProgress, but with no delay and no hide animation.
     */
    public static void closeProgressNow() {
        progressCounter--;
        handler.removeCallbacks(runnable);
        if (progressCounter <= 0 && progressDialog != null) {
            progressDialog.hideWithoutAnim();
            progressDialog = null;
        }
    }

    /**
     * hashCode uses only senderId and path, so two picks of the same path by the same sender hash
     * alike. equals is not overridden here.
     */
    public static class DataPickFile {
        public Integer sswidth;
        public Integer ssheight;
        public boolean isVideo;
        public Bitmap bitmap;
        public String path;
        public Integer senderId;
        public DataUploadingResult upload;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(senderId, path);
        }
    }

    /**
     * Cancels any pending delayed hide first. The same context reuses the dialog and adds one
     * holder. A different context hides the old dialog immediately, then creates, registers and
     * shows a new one, and restarts the count at 1.
     */
    public static void createProgress(Context activity) {
        handler.removeCallbacks(runnable);
        if (progressDialog != null && progressDialog.getContext() == activity) {
            progressCounter++;
        } else {
            if (progressDialog != null) {
                progressDialog.hideWithoutAnim();
            }
            progressDialog = new ProgressDialogView(activity);
            ISessiaProgressHelperKt.getSessiaProgress().registerProgressView(progressDialog, 100);
            progressDialog.show();
            progressCounter = 1;
        }
    }


    /**
     * Returns a camera index: the camera2 lookup on API 21 and above, the old Camera API below.
     */
    @SuppressWarnings("deprecation")
    public static int getCamera(Context context, boolean front) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getCameraLollipop(context, front);
        } else {
            return getCameraPreLollipop(front);
        }
    }

    /**
     * The result is the position in getCameraIdList, not the id string. For front, the first lens
     * reporting FRONT is chosen. Otherwise the first lens not reporting FRONT is chosen, including
     * one with no facing value. Falls back to 0 when nothing matches or the query throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getCameraLollipop(Context context, boolean front) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            int id = 0;
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (front) {
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                        return id;
                } else {
                    if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                        return id;
                    }
                }
                id++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean IsOldCameraOnly = false;

    /**
     * For front, returns the first index whose facing is FRONT. Otherwise returns the first index,
     * 0 whenever any camera exists, without checking its facing. Returns 0 when nothing matches or
     * on error.
     */
    public static int getCameraPreLollipop(boolean front) {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (front) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        return i;
                    }
                } else {
                    return i;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
