/*
 * Checks setting files, file streams and battery readings. ALSettingData loads key and value lines
 * from the assets into a static store that lookups read until it is cleared. ALFileIO reads assets
 * and writes and reads private files through one instance, and text() turns any of its streams
 * into a string. ALBatteryManager is registered as a receiver and only fills in its values once a
 * battery broadcast has been delivered on the main looper.
 */
package atp.android.lib.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.BatteryManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFilesBatteryTest {

    /**
     * text reads the whole stream, closes it and decodes the bytes as UTF-8.
     */
    static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void settingsAndFilesAreRead() throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // The asset lines take the form key, then "::", then value, as the readAsset check below
        // shows.
        assertTrue(ALSettingData.loadSettingFiles(assets));
        assertEquals("Dranozo", ALSettingData.getSettingData("NAME"));
        assertEquals("3", ALSettingData.getSettingData("LEVEL"));
        // A line with no separator makes no entry, so looking it up by its text gives null.
        assertNull(ALSettingData.getSettingData("no separator here"));
        // A key with no value holds an empty one; a line of only the separator is no trouble.
        assertEquals("", ALSettingData.getSettingData("EMPTY"));
        // Clearing empties the static store, so every later lookup gives null until the files are
        // loaded again.
        ALSettingData.clearAllSettingDatas();
        assertNull(ALSettingData.getSettingData("NAME"));

        ALFileIO io = new ALFileIO(assets);
        assertTrue(text(io.readAsset("setting/setting.ini")).startsWith("NAME::Dranozo"));
        OutputStream out = io.writeFile("score.txt");
        out.write("Don 120".getBytes("UTF-8"));
        out.close();
        // The file written above under the same name is read back whole.
        assertEquals("Don 120", text(io.readFile("score.txt")));
        try {
            io.readFile("missing.txt");
            // Reaching this line would mean readFile returned a stream for a file that does not
            // exist.
            throw new AssertionError("read a missing file");
        } catch (IOException expected) {
            // a missing file is reported to the caller
        }
    }

    @Test
    public void batteryReadingsComeFromTheBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        ALBatteryManager battery = new ALBatteryManager();
        context.registerReceiver(battery, battery.getIntentFilter());
        // Before any broadcast the level is -1 and the status string is null.
        assertEquals(-1, battery.getBatteryRemain());
        assertNull(battery.getStatusToString());

        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // The sticky broadcast reaches the receiver only when the main looper runs, which idle
        // does here.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(45, battery.getBatteryRemain());
        assertEquals(100, battery.getBatteryMax());
        assertEquals("CHARGING", battery.getStatusToString());
        assertEquals("GOOD", battery.getHealthToString());
        assertEquals("USB", battery.getPluggedToString());
        assertTrue(battery.isPresent());
        assertEquals(4100, battery.getVoltage());
        // The temperature comes back as the raw extra, 285, with no scaling.
        assertEquals(285f, battery.getTemperature(), 0f);
        assertEquals("Li-ion", battery.getBatteryKind());
        context.unregisterReceiver(battery);
    }
}
