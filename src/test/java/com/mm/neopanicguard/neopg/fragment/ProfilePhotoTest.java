package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.GpsStatusLocationManager.class, Phone.FileImageDecoder.class})
public class ProfilePhotoTest {
    private final Host host = new Host();

    /** The main screen's avatar → gallery → crop → file_upload/user/avatar → the returned URL downloaded and shown. */
    @Test
    public void aPickedPhotoIsCroppedUploadedAndShown() throws Exception {
        host.signIn("ada@example.org", "Secret123").click("avatar_image_view");
        Phone.pickImage(host);
        // The crop, the upload and the download of the returned URL run on background threads.
        host.click("btn_done").until(() -> new File(Storage.getInstance(host.current).getAvatarPath()).length() > 0);
        String url = Session.getInstance().getLoginResponse().getLoginData().getAvatar();
        assertTrue(url, url.contains("/api/files/"));
        File shown = new File(Storage.getInstance(host.current).getAvatarPath());
        assertTrue(shown.length() > 0);
        assertNotNull(((ImageView) host.view("avatar_image_view")).getDrawable());
    }
}
