/*
 * Lists the video files in the emergency_video folder on external storage, where the alert
 * screens' recorder leaves its clips. A long press on a row opens a menu to play, delete or upload that file.
 * getDataFromFolder rebuilds videoItems from the folder's file names, and VideoAdapter shows them
 * and tags each row with its position. onContextItemSelected uses that tag to find the item and
 * act on its file. Uploading retries and removes the file once the server reports success.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class NotSentVideoActivity extends BaseActivity {

    ListView listViewVideos;
    File fileDir;
    VideoAdapter videoAdapter;
    ArrayList<VideoItem> videoItems;

    /**
     * listViewVideos must already be bound. Registering the list for a context menu is what makes
     * a long press open the Play, Delete and Send menu.
     */
    void loadVideosFromFolder() {
        getDataFromFolder();
        videoAdapter = new VideoAdapter(videoItems);
        listViewVideos.setAdapter(videoAdapter);
        registerForContextMenu(listViewVideos);
    }

    void getDataFromFolder() {
        // Replaces the list instead of clearing it, so any adapter holding the old list must be
        // given the new one.
        videoItems = new ArrayList<>();
        fileDir = new File(Environment.getExternalStorageDirectory(),
                "/emergency_video/");
        // list() is null when the folder does not exist yet
        String[] names = fileDir.list();
        if (names != null) {
            for (String path : names) {
                // list() returns bare names, not full paths, in no guaranteed order. Length and
                // thumbnail are left empty.
                videoItems.add(new VideoItem(path, "", null));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ListView lv = (ListView) v;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = (Integer) info.targetView.getTag();
        // Item ids 0, 1 and 2 must match the cases in onContextItemSelected.
        menu.add(0, 0, 0, "Play");
        menu.add(0, 1, 0, "Delete");
        menu.add(0, 2, 0, "Send");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row tag set in getView gives the index into videoItems.
        int position = (Integer) info.targetView.getTag();
        VideoItem videoItem = videoItems.get(position);
        switch (item.getItemId()) {
            case 0:
                File file = new File(fileDir, videoItem.path);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                startActivity(
                        intent
                );
                break;
            case 1:
                new File(fileDir, videoItem.path).delete();
                // getDataFromFolder creates a new list, so the adapter is pointed at it before the
                // refresh. Without this it would keep showing the deleted file.
                getDataFromFolder();
                videoAdapter.videoItems = videoItems;
                videoAdapter.notifyDataSetChanged();
                break;
            case 2:
                uploadVideos(videoItem.path);
                break;
        }
        return super.onContextItemSelected(item);
    }

    void uploadVideos(String path) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
            // Use the Apache HTTP client on API 16-18
            apiAction.getRestTemplate().setRequestFactory(
                    new HttpComponentsClientHttpRequestFactory());
        }

        String header = "android_"
                + android.os.Build.VERSION.SDK_INT + "_"
                + Build.MANUFACTURER + "_"
                + Build.MODEL + "_"
                + Build.DEVICE + "_"
                + Build.PRODUCT;

        try {
            URLEncoder.encode(header, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        final File videoFile = new File(fileDir,
                path);
        Log.d(getClass().getSimpleName(), videoFile.getName());
        Log.d(getClass().getSimpleName(), videoFile.getPath());
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        // The file is sent as a multipart part named "file".
        map.add("file", new FileSystemResource(videoFile));
        boolean
                success = false;
        // up to 5 attempts; the file is deleted once the upload succeeds
        for (int i = 0; i < 5 && !success; i++) {
            try {
                // A false result or any exception counts as a failed attempt. The loop stops at
                // the first success, so success on the third try makes exactly three calls.
                success = apiAction.uploadVideoFile(map).isSuccess();
                if (!success) {
                    continue;
                } else {
                    videoFile.delete();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class VideoAdapter extends BaseAdapter {

        ArrayList<VideoItem> videoItems;

        public VideoAdapter(ArrayList<VideoItem> videoItems) {
            this.videoItems = videoItems;
        }

        @Override
        public int getCount() {
            // Reads the list the adapter holds, which onContextItemSelected replaces after a
            // delete.
            return videoItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the VideoItem, so callers index videoItems themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(NotSentVideoActivity.this);
            final VideoItem videoItem = videoItems.get(position);
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_video, null);

            ImageView videoImage = (ImageView) view.findViewById(R.id.videoImage);
            TextView path = (TextView) view.findViewById(R.id.path);
            TextView lenght = (TextView) view.findViewById(R.id.lenght);

            videoImage.setImageURI(Uri.fromFile(new File(fileDir, videoItem.path)));
            lenght.setText(videoItem.lenght);
            path.setText(videoItem.path);

            // The context menu handlers read this tag to find the item.
            view.setTag(position);

            return view;
        }
    }

    /**
     * Simple data holder. Items from the folder scan always have an empty length and a null
     * bitmap.
     */
    public static class VideoItem {
        private String path;
        private String lenght;
        private Bitmap bitmap;

        public VideoItem(String path, String lenght, Bitmap bitmap) {
            this.path = path;
            this.lenght = lenght;
            this.bitmap = bitmap;
        }
    }
}
