package com.mm.neopanicguard.neopg.activity;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.DocumentUploadType;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Records a short evidence video with the phone's camera, lets the user watch it, retake it or
 * send it to the server as an evidence document. The recording stops by itself after the
 * evidence length from the settings.
 */
@EActivity(R.layout.activity_evidence)
public class EvidenceActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "EvidenceActivity";
    private static final int DEFAULT_VIDEO_SECONDS = 30;

    @ViewById(R.id.record_video)
    RelativeLayout record_video;
    @ViewById(R.id.confirm_video)
    RelativeLayout confirm_video;
    @ViewById(R.id.time)
    TextView time;
    @ViewById(R.id.preview_view)
    SurfaceView surfaceView;
    @ViewById(R.id.rec)
    View redCircleView;
    @ViewById(R.id.evidence_button_record)
    ImageButton btnStart;
    @ViewById(R.id.evidence_button_stop)
    ImageButton btnStop;
    @ViewById(R.id.flash)
    ImageView flash;
    @ViewById(R.id.changeCamera)
    ImageView changeCamera;
    @ViewById(R.id.play)
    ImageView play;
    @ViewById(R.id.pause)
    ImageView pause;
    @ViewById(R.id.retake)
    TextView retake;
    @ViewById(R.id.use_video)
    TextView sendVideo;

    private Camera camera;
    private final Object cameraLock = new Object();
    private int cameraRequest = 0;
    private int cameraId = 0;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File videoFile;
    private boolean recording = false;
    /**
     * True while the recorded video is shown for review; the surface then belongs to the player.
     */
    private boolean reviewing = false;
    private long recordingStartedAt;
    private final Handler timerHandler = new Handler();
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            int seconds = (int) ((SystemClock.elapsedRealtime() - recordingStartedAt) / 1000);
            showTime(seconds);
            if (seconds >= maxVideoSeconds()) {
                stopRecording();
            } else {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @AfterViews
    void onAfterViews() {
        showTime(0);
        record_video.setVisibility(View.VISIBLE);
        confirm_video.setVisibility(View.GONE);
        surfaceView.getHolder().addCallback(this);
        updateStartButtonState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!reviewing) {
            doInitCameraInBackground(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            stopRecording();
        }
        releasePlayer();
        releaseCamera();
    }

    @Click({R.id.evidence_button_record, R.id.evidence_button_stop})
    void btnStartStopRecordingOnClick(View view) {
        if (view.getId() == R.id.evidence_button_record) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    @Click(R.id.changeCamera)
    void btnChangeCameraOnClick(View view) {
        if (recording || Camera.getNumberOfCameras() < 2) {
            return;
        }
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        restartCameraPreview();
    }

    @Click(R.id.retake)
    void retakeVideo() {
        releasePlayer();
        if (videoFile != null) {
            videoFile.delete();
            videoFile = null;
        }
        showCameraPreview();
    }

    @Click(R.id.play)
    void play() {
        if (videoFile == null) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(videoFile.getPath());
                player.setDisplay(surfaceView.getHolder());
                player.setOnCompletionListener(mp -> {
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                });
                player.prepare();
            }
            player.start();
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "play", e);
            releasePlayer();
            showToast(getString(R.string.evidence_play_failed));
        }
    }

    @Click(R.id.pause)
    void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
    }

    @Click(R.id.use_video)
    void useVideo() {
        if (videoFile == null) {
            return;
        }
        releasePlayer();
        showProgressDialog();
        uploadEvidenceVideo(videoFile.getPath(), videoFile.getName(), "");
    }

    /**
     * Opens the chosen camera on the preview surface; a camera that can't be had ends the screen.
     */
    @Background
    protected void doInitCameraInBackground(SurfaceHolder surfaceHolder) {
        int request;
        synchronized (cameraLock) {
            request = cameraRequest;
        }
        Camera opened = null;
        try {
            opened = Camera.open(cameraId);
            opened.setPreviewDisplay(surfaceHolder);
            synchronized (cameraLock) {
                if (request != cameraRequest || camera != null) {
                    opened.release();
                    return;
                }
                camera = opened;
            }
            startCameraPreview();
        } catch (Exception e) {
            if (opened != null && opened != camera) {
                opened.release();
            }
            Log.e(TAG, "doInitCameraInBackground", e);
            showToast(getString(R.string.evidence_camera_unavailable));
            forceStopActivity();
        }
    }

    @UiThread
    protected void startCameraPreview() {
        if (camera == null) {
            return;
        }
        adjustPreviewSize();
        camera.startPreview();
        // The flash mark shows only for a camera that has a torch.
        boolean hasTorch = camera.getParameters().getSupportedFlashModes() != null
                && camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
        flash.setVisibility(hasTorch ? View.VISIBLE : View.GONE);
        updateStartButtonState();
    }

    /**
     * Keeps the preview's aspect ratio: the surface takes the full width and the height that the
     * camera's preview size calls for in portrait.
     */
    @UiThread
    protected void adjustPreviewSize() {
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = ((View) surfaceView.getParent()).getWidth();
        if (size == null || width == 0 || size.height == 0) {
            return;
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.height = width * size.width / size.height;
        surfaceView.setLayoutParams(params);
    }

    @UiThread
    protected void restartCameraPreview() {
        releaseCamera();
        doInitCameraInBackground(surfaceView.getHolder());
    }

    /**
     * Back from review to the camera; the delay lets the player give up the surface first.
     */
    @UiThread(delay = 200)
    protected void showCameraPreview() {
        reviewing = false;
        confirm_video.setVisibility(View.GONE);
        record_video.setVisibility(View.VISIBLE);
        showTime(0);
        restartCameraPreview();
    }

    /**
     * From the camera to the review of the recorded video.
     */
    @UiThread
    protected void hideCameraPreview() {
        reviewing = true;
        releaseCamera();
        record_video.setVisibility(View.GONE);
        confirm_video.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
    }

    @UiThread
    protected void updateStartButtonState() {
        btnStart.setVisibility(recording ? View.GONE : View.VISIBLE);
        btnStart.setEnabled(camera != null);
        btnStop.setVisibility(recording ? View.VISIBLE : View.GONE);
        redCircleView.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        changeCamera.setVisibility(!recording && Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
    }

    @UiThread
    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void forceStopActivity() {
        finish();
    }

    /**
     * Sends the video as an evidence document, with the time and the last known location.
     */
    @Background
    public void uploadEvidenceVideo(String videoFile, String title, String description) {
        boolean success = false;
        try {
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("image", new FileSystemResource(new File(videoFile)));
            String lat = String.valueOf(Session.myCurrentLocation.latLng.latitude);
            String lon = String.valueOf(Session.myCurrentLocation.latLng.longitude);
            DefaultJsonResponse response = apiAction.uploadDocument(title, description,
                    DocumentUploadType.EVIDENCE.toString(), "",
                    Const.LOCATION_DATE_FORMAT.format(new Date()),
                    lat, lon,
                    data,
                    Session.ACCESS_TOKEN);
            success = response != null && response.isSuccess();
        } catch (Exception e) {
            Log.e(TAG, "uploadEvidenceVideo", e);
        }
        uploadEvidenceShowResult(success);
    }

    @UiThread
    public void uploadEvidenceShowResult(boolean success) {
        hideProgressDialog();
        if (success) {
            if (videoFile != null) {
                videoFile.delete();
            }
            showToast(getString(R.string.evidence_uploaded));
            finish();
        } else {
            showErrorDialog(getString(R.string.evidence_upload_failed));
        }
    }

    private void startRecording() {
        if (camera == null || recording) {
            return;
        }
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        videoFile = new File(dir, "evidence_" + System.currentTimeMillis() + ".mp4");
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            releaseRecorder();
            videoFile = null;
            showToast(getString(R.string.evidence_recording_failed));
            return;
        }
        recording = true;
        recordingStartedAt = SystemClock.elapsedRealtime();
        timerHandler.postDelayed(timerTick, 1000);
        updateStartButtonState();
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        timerHandler.removeCallbacks(timerTick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A stop right after the start leaves no usable video.
            Log.e(TAG, "stopRecording", e);
            videoFile.delete();
            videoFile = null;
            showToast(getString(R.string.evidence_recording_failed));
        }
        releaseRecorder();
        updateStartButtonState();
        hideCameraPreview();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void releaseCamera() {
        synchronized (cameraLock) {
            cameraRequest++;
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private int maxVideoSeconds() {
        SettingsResponse.SettingsData settings = Session.getInstance().getSettingsData();
        if (settings != null && settings.evidences_video_duration != null && settings.evidences_video_duration > 0) {
            return settings.evidences_video_duration;
        }
        return DEFAULT_VIDEO_SECONDS;
    }

    private void showTime(int seconds) {
        time.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
