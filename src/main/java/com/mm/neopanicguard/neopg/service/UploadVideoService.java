/*
 * Sends evidence videos to the server through ServerApiAction. apiAction and myErrorHandler must
 * be assigned before onCreate runs, because onCreate sets the root URL on apiAction. Each start
 * runs uploadVideos over the emergency_video folder on external storage. uploadEvidenceVideo
 * separately sends one file as an EVIDENCE document, together with the current location and time.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.api.DocumentUploadType;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Uploads every file starting with "V" from the emergency_video folder and deletes each one
 * once it is uploaded, then broadcasts VIDEO_UPLOADED and stops.
 */
public class UploadVideoService extends BaseForegroundService {
    /**
     * Broadcast at the end of every run that completes, including runs with no files and runs
     * where every upload failed.
     */
    public static final String VIDEO_UPLOADED = "com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED";
    /**
     * Must be non-null before onCreate and setExceptionHandler run, since both dereference it.
     */
    ServerApiAction apiAction;
    ServerApiErrorHandler myErrorHandler;

    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadVideos();
        // The system may restart the service after killing it, which runs the upload pass again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RootUrlUtils rootUrl = new RootUrlUtils(this);
        apiAction.setRootUrl(rootUrl.getRootUrl());
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The file goes in the "image" part, and the timestamp uses Const.LOCATION_DATE_FORMAT.
     * Session.myCurrentLocation must already hold a location. Upload errors are printed and not
     * rethrown.
     */
    public void uploadEvidenceVideo(String localPath, String title, String description) {
        MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
        final File file = new File(localPath);
        data.add("image", new FileSystemResource(file));
        String lat = String.valueOf(Session.myCurrentLocation.latLng.latitude);
        String lon = String.valueOf(Session.myCurrentLocation.latLng.longitude);
        Date now = new Date(Calendar.getInstance().getTimeInMillis());

        try {
            apiAction.uploadDocument(title, description,
                    DocumentUploadType.EVIDENCE.toString(), "",
                    Const.LOCATION_DATE_FORMAT.format(now),
                    lat, lon,
                    data,
                    Session.ACCESS_TOKEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void uploadVideos() {
        // On API 16 to 18 the RestTemplate is switched to the HttpComponents request factory.
        if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 19) {
            apiAction.getRestTemplate().setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        }
        String sDeviceString = "android_" + android.os.Build.VERSION.SDK_INT + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE + "_" + Build.PRODUCT;
        try {
            URLEncoder.encode(sDeviceString, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        File dir = new File(Environment.getExternalStorageDirectory(), "/emergency_video/");
        // list() returns null when the folder is missing or unreadable; the empty array then makes
        // the loop run zero times, and VIDEO_UPLOADED is still sent.
        String[] files_names = dir.list();
        if (files_names == null) {
            files_names = new String[0];
        }
        if (files_names.length == 0) {
            stopSelf();
        }
        // The sort is lexical and ignores case, so V10.mp4 is sent before V2.mp4.
        Arrays.sort(files_names, new Comparator<String>() {
            @Override
            public int compare(String sLeft, String sRight) {
                return sLeft.compareToIgnoreCase(sRight);
            }
        });

        for (String fileStr : files_names) {
            Log.d(getClass().getSimpleName(), String.format("aListToUpload = %s", fileStr));
            if (!fileStr.startsWith("V")) continue; // it is not our video
            File a_file = new File(dir, fileStr);
            Log.d(getClass().getSimpleName(), a_file.getName());
            Log.d(getClass().getSimpleName(), a_file.getPath());
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
            data.add("uploadedfile", new FileSystemResource(a_file));
            boolean deleted = false;
            boolean sent = false;
            // Up to five attempts per file, stopping at the first success. A response that is not
            // a success retries at once, and an exception calls stopSelf but the loop still goes
            // on to the next attempt and the next file.
            for (int count = 0; count < 5; count++) {
                try {
                    DefaultJsonResponse response = apiAction.uploadVideoFile(data);
                    Log.d(getClass().getSimpleName(), "response " + response.isSuccess());

                    if (response.isSuccess()) {
                        sent = true;
                        // The delete result is kept so the check after the loop can try deleting
                        // once more.
                        deleted = a_file.delete();
                        break;
                    }
                } catch (Exception e) {
                    stopSelf();
                }
            }
            // A file is only deleted once it was uploaded; failed files stay for a later run.
            if (sent && !deleted) {
                a_file.delete();
            }
        }
        // Reached after every file has been tried, whatever the outcomes were.
        uploaded();
    }

    private void uploaded(){
        sendBroadcast(new Intent(VIDEO_UPLOADED));
        stopSelf();
    }
}
