package com.mm.neopanicguard.neopg.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The flashing light of the alarm: the torch of the camera that CameraManager holds, switched
 * every FLASH_INTERVAL_MS. A phone without a flash does nothing. Every call may be repeated or
 * come without init.
 */
public class FlashlightManager {

    private static final String TAG = FlashlightManager.class.getSimpleName();
    private static final int FLASH_INTERVAL_MS = 500;

    Context context;

    private CameraManager cameraManager;
    private boolean hasFlash;
    private boolean lightOn;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flash = new Runnable() {
        @Override
        public void run() {
            setLight(!lightOn);
            handler.postDelayed(this, FLASH_INTERVAL_MS);
        }
    };

    public void init(Activity activity, CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        hasFlash = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void turnFlashingOn() {
        if (!hasFlash) {
            return;
        }
        handler.removeCallbacks(flash);
        flash.run();
    }

    /**
     * Stops the flashing and leaves the light as it is.
     */
    public void pause() {
        handler.removeCallbacks(flash);
    }

    public void turnOff() {
        pause();
        setLight(false);
    }

    private void setLight(boolean on) {
        lightOn = on;
        if (cameraManager == null) {
            return;
        }
        // Turning on opens the camera when no screen has; turning off needs an open one.
        Camera camera = on ? cameraManager.openCamera() : cameraManager.camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The camera in use (a front one) may have no torch.
            Log.e(TAG, "Torch not available", e);
        }
    }
}
