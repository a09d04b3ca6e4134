/*
 * Checks the static helpers in ALGlobal on a Robolectric device of 360 by 640 dp at xxhdpi with
 * native graphics, so bitmaps hold real pixels. The tests cover string parsing with defaults,
 * gravity splitting, unit and display maths, resource, asset and bitmap helpers, and saving a
 * bitmap into the app folder. The last test covers capacity formatting against a faked file
 * system, camera feature checks and the debug flag. The file test deletes whatever folders it
 * created, and the debug check needs checkDebugMode to run again after every flag change.
 */
package atp.android.lib.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.view.Gravity;

import atp.android.lib.R;
import atp.android.lib.kind.ALStorageKind;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * xxhdpi means density 3, which the pixel and display numbers below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalTest {

    @Test
    public void parsingGravityUnitsAndDisplay() {
        assertEquals(12, ALGlobal.getIntWithString("12", -1));
        // "1.5" is not an int, so the default -1 comes back.
        assertEquals(-1, ALGlobal.getIntWithString("1.5", -1));
        assertEquals(1.5f, ALGlobal.getFloatWithString("1.5", 0f), 0f);
        assertEquals(2.0, ALGlobal.getDoubleWithString("x", 2.0), 0);
        assertTrue(ALGlobal.getBooleanWithString("TRUE", false));
        assertFalse(ALGlobal.getBooleanWithString("False", true));
        assertTrue(ALGlobal.getBooleanWithString("yes", true));
        assertEquals(Gravity.CENTER_VERTICAL, ALGlobal.getGravityVertical(Gravity.CENTER));
        assertEquals(Gravity.CENTER_HORIZONTAL, ALGlobal.getGravityHorizontal(Gravity.CENTER));
        // RIGHT carries no vertical bits, so the vertical part falls back to TOP; BOTTOM likewise
        // gives LEFT horizontally.
        assertEquals(Gravity.TOP, ALGlobal.getGravityVertical(Gravity.RIGHT));
        assertEquals(Gravity.LEFT, ALGlobal.getGravityHorizontal(Gravity.BOTTOM));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At density 3, 10 becomes 30.
        assertEquals(30f, ALGlobal.pxToDpi(activity, 10), 0.01f);
        assertEquals(10f, ALGlobal.pxToSp(activity, 10), 0.01f);
        // 360 dp times 3 is 1080, and 640 dp times 3 is 1920.
        assertEquals(1080, ALGlobal.getDisplayWidth(activity));
        assertEquals(1920, ALGlobal.getDisplayHeight(activity));
        Point ratio = ALGlobal.getRatio(1920, 1080);
        // The greatest common divisor of 1920 and 1080 is 120, which gives 16 by 9; equal sides
        // give 1 by 1.
        assertEquals(new Point(16, 9), ratio);
        assertEquals(new Point(1, 1), ALGlobal.getRatio(100, 100));
    }

    @Test
    public void resourcesAssetsAndBitmaps() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("OK", ALGlobal.getResourceString(context, R.string.ok_button));
        assertEquals(101, ALGlobal.getBitmapWithResourceID(context, R.drawable.drum_small_off).getWidth());
        assertEquals(91, ALGlobal.getAssetBitmap(context, "drum.png").getHeight());
        // An asset that does not exist gives null rather than an exception.
        assertNull(ALGlobal.getAssetBitmap(context, "missing.png"));

        Bitmap red = ALGlobal.createClearBitmap(4, 2, Color.RED);
        byte[] png = ALGlobal.getBitmapToBytes(red, Bitmap.CompressFormat.PNG);
        Bitmap back = ALGlobal.getBitmapFromBytes(png);
        // The PNG round trip keeps the exact colour, checked at the bottom-right pixel (3, 1).
        assertEquals(Color.RED, back.getPixel(3, 1));
        Bitmap big = ALGlobal.resizeBitmap(red, 2.5f);
        // 4 by 2 scaled by 2.5 gives 10 by 5.
        assertEquals(10, big.getWidth());
        assertEquals(5, big.getHeight());
        // The shared matrix is left as it was: the next resize starts from scratch.
        assertEquals(8, ALGlobal.resizeBitmap(red, 2f).getWidth());
        assertNull(ALGlobal.resizeBitmap(null, 2f));
    }

    @Test
    public void savesAndLoadsBitmapsInTheAppFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(ALGlobal.getAppFolderName(context));
        // made is true only when this test created the folder, which limits the cleanup below to
        // folders it made.
        boolean made = !folder.exists() && folder.mkdirs();
        try {
            assertFalse(ALGlobal.isFileExist(context, "shots", "drum.jpg"));
            assertTrue(ALGlobal.saveBitmapInsideStrage(context, "shots", "drum.jpg", ALGlobal.createClearBitmap(8, 8, Color.BLUE)));
            assertTrue(ALGlobal.isFileExist(context, "shots", "drum.jpg"));
            Bitmap loaded = ALGlobal.loadBitmapInsideStrage(context, "shots", "drum.jpg");
            assertEquals(8, loaded.getWidth());
            // A threshold is used instead of exact equality, so the pixel need not come back from
            // the saved file unchanged.
            assertTrue(Color.blue(loaded.getPixel(4, 4)) > 200);
            assertNull(ALGlobal.loadBitmapInsideStrage(context, null, "none.jpg"));
            // A null folder name and a null bitmap make saving report false instead of throwing.
            assertFalse(ALGlobal.saveBitmapInsideStrage(context, null, "none.jpg", null));
        } finally {
            new File(folder, "shots/drum.jpg").delete();
            new File(folder, "shots").delete();
            // The folders this test made go again, as far up as they are empty.
            for (File f = folder; made && f != null && f.delete(); f = f.getParentFile()) {
                continue;
            }
        }
    }

    @Test
    public void capacityCameraAndDebugMode() {
        // 1536 divided by 1024 is 1.5 KB.
        assertEquals("1.5KB", ALGlobal.getGoodByteString(1536));
        // 5000000000 divided by 1073741824 is about 4.656, shown as 4.65, so the value is cut
        // rather than rounded to two places.
        assertEquals("4.65GB", ALGlobal.getGoodByteString(5000000000L));
        // Under 1024 the value stays in bytes, still shown with one decimal.
        assertEquals("512.0Byte", ALGlobal.getGoodByteString(512));
        // 4096-byte blocks, 384 of them free: 1.5 MB left.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 384, 384);
        // 384 times 4096 is 1572864, which is 1.5 times 1048576.
        assertEquals(1572864L, ALGlobal.getRestCapacity());
        assertEquals("1.5MB", ALGlobal.getRestCapacityString());
        // 1.5 MB fits 1 MB but not 2 MB, and it fits 1 KB but not 1 GB.
        assertTrue(ALGlobal.isSavePossible(1, ALStorageKind.MEGA_BYTE));
        assertFalse(ALGlobal.isSavePossible(2, ALStorageKind.MEGA_BYTE));
        assertTrue(ALGlobal.isSavePossible(1, ALStorageKind.KILO_BYTE));
        assertFalse(ALGlobal.isSavePossible(1, ALStorageKind.GIGA_BYTE));

        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        assertTrue(ALGlobal.canUseCamera(context));
        assertFalse(ALGlobal.canUseFrontCamera(context));

        ApplicationInfo info = context.getApplicationInfo();
        // The flags are changed on the app's ApplicationInfo, and isDebugMode only reports what
        // the last checkDebugMode call read.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ALGlobal.checkDebugMode(context);
        assertTrue(ALGlobal.isDebugMode());
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        ALGlobal.checkDebugMode(context);
        assertFalse(ALGlobal.isDebugMode());
    }
}
