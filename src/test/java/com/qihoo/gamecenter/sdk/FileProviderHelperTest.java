/*
 * Checks that FileProviderHelper turns an app file into a content URI under the app's provider
 * authority. It also checks that setIntentDataAndType puts that URI and the MIME type on an
 * intent, with read-only or read-write grant flags.
 */
package com.qihoo.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdkdownload.utils.FileProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileProviderHelperTest {
    @Test
    public void contentUriWithGrantFlags() {
        Context context = RuntimeEnvironment.getApplication();
        // The file is never written; only its path under getFilesDir matters to the URI.
        File file = new File(context.getFilesDir(), "game.apk");
        Uri uri = FileProviderHelper.getUriForFile(context, file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenbevio.qihoo.FileProvider", uri.getAuthority());

        String type = "application/vnd.android.package-archive";
        Intent read = new Intent();
        assertTrue(FileProviderHelper.setIntentDataAndType(context, read, type, file, false));
        assertEquals(uri, read.getData());
        assertEquals(type, read.getType());
        // Comparing the whole flags value proves that exactly the read grant was set and nothing
        // else was added.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, read.getFlags());
        Intent write = new Intent();
        FileProviderHelper.setIntentDataAndType(context, write, type, file, true);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, write.getFlags());
    }
}
