package com.mm.neopanicguard.neopg.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.service.UploadVideoService_;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The hidden camera of the alert screens, one instance (CameraManager_) shared with
 * FlashlightManager. init opens the camera the profile names and previews into the screen's
 * surface; when asked to record, it records PROFILE_NUMBERS_OF_VIDEO clips of
 * PROFILE_LENGTH_OF_VIDEO seconds into emergency_video and hands each finished clip to
 * UploadVideoService_. A clip is written under a name starting with "R" and renamed to start with
 * "V" once finished, because the service uploads every "V" file it finds (and deletes each one
 * sent). Every call may be repeated or come without its pair.
 */
public class CameraManager implements SurfaceHolder.Callback {

    private static final String TAG = CameraManager.class.getSimpleName();

    Context context;
    Camera camera;

    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;
    private FileOutputStream clipStream;
    private File clipFile;
    private int clipsLeft;
    private RecordingObserver observer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clipEnd = new Runnable() {
        @Override
        public void run() {
            finishClip();
            if (clipsLeft > 0) {
                startClip();
            } else {
                notifyFinished();
            }
        }
    };

    public void setObserver(RecordingObserver observer) {
        this.observer = observer;
    }

    public void init(SurfaceView surfaceView, boolean record) {
        if (openCamera() == null) {
            return;
        }
        if (surfaceView != null && surfaceView.getHolder() != surfaceHolder) {
            if (surfaceHolder != null) {
                surfaceHolder.removeCallback(this);
            }
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        startPreview();
        // A series already running goes on; a new one starts only when none is recording.
        if (record && recorder == null) {
            clipsLeft = Session.PROFILE_NUMBERS_OF_VIDEO;
            if (clipsLeft > 0) {
                startClip();
            }
        }
    }

    /**
     * Ends the clip being recorded, which is kept and uploaded, and the series.
     */
    public void stopRecording() {
        boolean wasRecording = recorder != null;
        clipsLeft = 0;
        finishClip();
        if (wasRecording) {
            notifyFinished();
        }
    }

    public void releaseCamera() {
        if (recorder != null) {
            stopRecording();
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The camera, opened if it is not yet: the front one when the profile asks for it, else the
     * back one. Null when no camera can be had.
     */
    Camera openCamera() {
        if (camera == null) {
            int facing = Session.USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                }
            }
            try {
                camera = id >= 0 ? Camera.open(id) : Camera.open();
            } catch (RuntimeException e) {
                // Held by another app, or missing.
                Log.e(TAG, "Camera not available", e);
            }
        }
        return camera;
    }

    private void startPreview() {
        // While a clip is recorded the recorder holds the camera and the preview is running.
        if (camera == null || surfaceHolder == null || recorder != null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    private void startClip() {
        File dir = new File(Environment.getExternalStorageDirectory(), "/emergency_video/");
        dir.mkdirs();
        clipFile = new File(dir, "R" + System.currentTimeMillis() + ".mp4");
        try {
            clipStream = new FileOutputStream(clipFile);
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(clipStream.getFD());
            if (surfaceHolder != null) {
                recorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            recorder.prepare();
            recorder.start();
            clipsLeft--;
            handler.postDelayed(clipEnd, Session.PROFILE_LENGTH_OF_VIDEO * 1000L);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Recording failed", e);
            closeClip();
            clipFile.delete();
            clipsLeft = 0;
        }
    }

    /**
     * Stops the recorder, if it runs, and hands the clip on to the upload.
     */
    private void finishClip() {
        handler.removeCallbacks(clipEnd);
        if (recorder == null) {
            return;
        }
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet; the clip is then empty.
            saved = false;
        }
        closeClip();
        File finished = new File(clipFile.getParentFile(), "V" + clipFile.getName().substring(1));
        if (saved && clipFile.renameTo(finished)) {
            Utils.startForegroundService(context, UploadVideoService_.intent(context).get());
        } else {
            clipFile.delete();
        }
    }

    private void closeClip() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (clipStream != null) {
            try {
                clipStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Closing the clip failed", e);
            }
            clipStream = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera lock failed", e);
            }
        }
    }

    private void notifyFinished() {
        if (observer != null) {
            observer.recordingFinished();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
