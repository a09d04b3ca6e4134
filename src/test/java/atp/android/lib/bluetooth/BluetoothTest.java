/*
 * Drives the library's Bluetooth activity, device picker and manager under Robolectric, with the
 * shadow adapter switched on and one bonded device before each test. A minimal Chat activity
 * counts bluetoothAction calls and keeps the received text. With it the tests follow three paths:
 * an incoming connection on the listening socket through to reads and writes, a device picked from
 * the list through to a connect thread, and the request to enable Bluetooth when the adapter is
 * off. Private fields of the activity and its server thread are read by reflection to reach the
 * shadow server socket, and background work is awaited with waitFor before each assertion.
 */
package atp.android.lib.bluetooth;

import static atp.android.lib.Loopback.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /** A screen that talks to one device. */
    public static class Chat extends ALBluetoothActivity {
        /**
         * The list is synchronized so the test thread can poll it in waitFor while data is added.
         * Each receiveData call stores one string, so a message split across several reads would
         * appear as separate pieces.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counts bluetoothAction calls: the tests expect 1 once listening has started, and 0 while
         * Bluetooth is still off.
         */
        int actions;

        public void bluetoothAction() {
            actions++;
        }

        public void receiveData(byte[] data) {
            received.add(new String(data));
        }

        public void getSearchDevice(BluetoothDevice device) {
        }

        public void endSearchDevice() {
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onFirstWindowFocus(int width, int height) {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    /** Refuses to listen while Bluetooth is off, as the platform does. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        /**
         * Throws only while the shadow adapter reports disabled; otherwise it hands back the
         * shadow's own listening socket, which the tests later fetch from the activity's server
         * thread.
         */
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            if (!isEnabled()) {
                throw new IOException("Bluetooth is off");
            }
            return super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    private BluetoothAdapter adapter;
    /**
     * Two distinct addresses: paired is made the only bonded device in setUp, while found is only
     * ever announced by ACTION_FOUND broadcasts, so the picker test can tell the two apart.
     */
    private final BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    private final BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");

    @Before
    public void setUp() {
        // Every test starts with Bluetooth on and paired as the single bonded device;
        // bluetoothOffAsksToSwitchItOn turns the adapter off itself.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
    }

    /**
     * Loops until exactly length bytes are in, adding each partial read's count to n; for "Ka"
     * with length 2, either one read of 2 or two reads of 1 end the loop.
     */
    private static String read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        int n = 0;
        while (n < length) {
            n += in.read(bytes, n, length - n);
        }
        return new String(bytes);
    }

    @Test
    public void incomingConnectionReadsAndWritesAndSurvivesPauseAndResume() throws Exception {
        // setup() runs create, start and resume; by then the activity has started listening once,
        // as the actions count of 1 shows.
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
        final Chat chat = controller.get();
        assertEquals(1, chat.actions);

        // _serverThread and its _socket are private and are read by reflection; the shadow of that
        // server socket lets the test make paired connect in.
        ALBTServerThread server = ReflectionHelpers.getField(chat, "_serverThread");
        BluetoothServerSocket listening = ReflectionHelpers.getField(server, "_socket");
        BluetoothSocket socket = shadowOf(listening).deviceConnected(paired);
        // The connect thread appears asynchronously after the incoming connection, so the test
        // polls for it.
        waitFor(() -> chat.getConnectThread() != null);
        // Bytes written to the feeder become the socket's input, and the flush makes them readable
        // before the test waits for "Don" to be received.
        shadowOf(socket).getInputStreamFeeder().write("Don".getBytes());
        shadowOf(socket).getInputStreamFeeder().flush();
        waitFor(() -> chat.received.contains("Don"));
        chat.getConnectThread().write("Ka".getBytes());
        // What the connect thread writes lands in the shadow socket's output sink, which is read
        // back here as exactly two bytes.
        assertEquals("Ka", read(shadowOf(socket).getOutputStreamSink(), 2));

        // Pausing drops the connection, so the connect thread is null afterwards; resuming must
        // not finish the activity.
        controller.pause();
        assertNull(chat.getConnectThread());
        controller.resume();
        assertFalse(chat.isFinishing());
    }

    @Test
    public void pickedDeviceIsListedOnceAndConnectedTo() throws Exception {
        final Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        // Starts the picker for a result; the request code must be the secure-connect one for the
        // activity to handle the pick.
        chat.createDeviceListActivity();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ALBluetoothManager.REQUEST_CONNECT_DEVICE_SECURE, request.requestCode);

        assertEquals(ALBTDeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the very intent the activity sent, and on setup it is expected
        // to start discovery and show its progress dialog.
        ALBTDeviceListActivity picker = Robolectric.buildActivity(ALBTDeviceListActivity.class, request.intent).setup().get();
        assertTrue(adapter.isDiscovering());
        assertTrue(picker.isProgressDialog());
        // found is announced first, then paired, which is already bonded. The list must end with
        // two entries, so the bonded device is not added twice and found sits at index 1.
        for (BluetoothDevice device : new BluetoothDevice[] {found, paired}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // As the platform does, discovery is over before its end is broadcast.
        adapter.cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idling the main looper delivers the queued broadcasts to the picker's receivers before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isProgressDialog());
        assertEquals(2, picker.getItems().size());
        assertEquals(found, ((ALBTDeviceListItem) picker.getItems().get(1)).getDevice());

        // Clicking position 1 picks found. The picker finishes with RESULT_OK, and its result
        // intent is handed back to the chat, which then starts a connect thread.
        picker.onItemClick(null, null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> chat.getConnectThread() != null);

        // A search started again while one runs: the end of the cancelled one is not its end.
        final List<String> events = new ArrayList<String>();
        // Built apart from the chat, with a callback that logs each found address and "end", to
        // check how overlapping searches are reported.
        ALBluetoothManager manager = new ALBluetoothManager(new ALBluetoothManager.ALBluetoothManagerCallback() {
            public void getSearchDevice(BluetoothDevice device) {
                events.add(device.getAddress());
            }

            public void endSearchDevice() {
                events.add("end");
            }
        });
        // Discovery is started twice in a row. The finished broadcast that follows belongs to the
        // replaced search, so it must not yield "end", while the found device is still reported.
        manager.discoverDevices(chat);
        manager.discoverDevices(chat);
        chat.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        chat.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(found.getAddress()), events);
        // With the adapter no longer discovering, the next finished broadcast is reported as the
        // end, after the address.
        adapter.cancelDiscovery();
        chat.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(found.getAddress(), "end"), events);
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void bluetoothOffAsksToSwitchItOn() throws Exception {
        // With RefusingAdapter, a disabled adapter cannot open a listening socket. The activity is
        // expected to ask for Bluetooth to be enabled and not call bluetoothAction.
        shadowOf(adapter).setEnabled(false);
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
        Chat chat = controller.get();
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertEquals(0, chat.actions);
        // The request pauses the screen; once Bluetooth is on, it listens.
        controller.pause();
        shadowOf(adapter).setEnabled(true);
        // RESULT_OK arrives with Bluetooth now on. After resume the activity has listened once,
        // and its server thread holds a socket.
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(1, chat.actions);
        ALBTServerThread server = ReflectionHelpers.getField(chat, "_serverThread");
        assertNotNull(ReflectionHelpers.getField(server, "_socket"));

        shadowOf(adapter).setEnabled(false);
        // A fresh activity with Bluetooth off whose enable request is refused is expected to
        // finish.
        chat = Robolectric.buildActivity(Chat.class).setup().get();
        shadowOf(chat).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(chat.isFinishing());
        // A server thread that could not listen ends at once, and cancelling it is harmless.
        ALBTServerThread refused = new ALBTServerThread(chat, adapter, chat);
        refused.start();
        // Joining with a timeout means a thread that kept waiting fails the isAlive check instead
        // of hanging the test.
        refused.join(1000);
        assertFalse(refused.isAlive());
        refused.cancel();

        // The picker on its own also asks to enable Bluetooth when it is off. Once allowed, it
        // starts discovery and lists the one bonded device.
        ALBTDeviceListActivity picker = Robolectric.buildActivity(ALBTDeviceListActivity.class).setup().get();
        ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
        assertEquals(1, picker.getItems().size());
    }
}
