/*
 * Robolectric tests for Mid.getMid. Its id is either a 20-digit number kept both in the "mid"
 * shared preferences and in a hidden file in external storage's Android folder, or whatever a
 * MidListener set through Mid.setMid returns.
 */
package com.app.mid;

import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MidTest {
    private Context context;
    private File idFile;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The device's external storage is mounted and holds the Android folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        android.mkdirs();
        // Hidden file named after the package, which is the path these tests expect Mid to write
        // and read.
        idFile = new File(android, "." + context.getPackageName() + ".id");
    }

    @After
    public void tearDown() {
        // Removes any listener a test set, so the following tests see Mid's own id.
        Mid.setMid(null);
    }

    @Test
    public void getMidKeepsOneTwentyDigitIdInPreferencesAndFile() throws Exception {
        String mid = Mid.getMid(context);
        assertTrue(mid, mid.matches("\\d{20}"));
        // A second call must give the same id, and then both stores must hold it.
        assertEquals(mid, Mid.getMid(context));
        assertEquals(mid, context.getSharedPreferences("mid", Context.MODE_PRIVATE).getString("mid", ""));
        assertEquals(mid, new String(Files.readAllBytes(idFile.toPath()), "UTF-8"));
    }

    @Test
    public void clearedPreferencesTakeTheIdFromTheFile() throws Exception {
        // Only the file holds an id here, since Robolectric starts each test with empty
        // preferences.
        try (FileOutputStream out = new FileOutputStream(idFile)) {
            out.write("12345678901234567890".getBytes("UTF-8"));
        }
        assertEquals("12345678901234567890", Mid.getMid(context));
    }

    @Test
    public void aListenerGivesTheId() {
        Mid.setMid(new MidListener() {
            @Override
            public String getMidSync(Context ctx) {
                return "from-listener";
            }
        });
        assertEquals("from-listener", Mid.getMid(context));
    }
}
