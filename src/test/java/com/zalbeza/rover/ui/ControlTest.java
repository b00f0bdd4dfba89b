/*
 * Robolectric tests for ControlActivity, reached from MainActivity through SettingActivity, and
 * for the device password row on the settings tab. Each test starts from a phone setup with a
 * saved rover and connects it through the RoverRig helpers. It then checks which views are enabled
 * and which frame or text command was last written to the GATT characteristic, read back with
 * written or writtenText. Status frames sent back from the device switch the lamp button between
 * refused and allowed, and code replies to the RC command drive the password dialog.
 */
package com.zalbeza.rover.ui;

import static com.zalbeza.rover.RoverRig.*;
import static com.zalbeza.rover.util.ByteUtils.hexToBytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalbeza.rover.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The remote control screen and the device password from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private MainActivity main;
    private BluetoothDevice device;
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        phone();
        device = savedRover("00:11:22:33:44:66");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ControlActivity openControl() {
        // Opens the settings screen from the action bar, then the control screen from its row;
        // each open call returns the activity it started.
        return open(open(main, R.id.top_actionbar_setting, SettingActivity.class), R.id.ll_setting_control, ControlActivity.class);
    }

    @Test
    public void arrowsSendDirectionFramesOnlyWhileConnected() {
        ControlActivity control = openControl();
        // The two arrays are parallel: each arrow id at index i must write the frame at the same
        // index.
        int[] ids = {R.id.control_forward_view, R.id.control_down_view, R.id.control_left_view, R.id.control_right_view};
        String[] commands = {"AA0FD1BB", "AA0FD2BB", "AA0FD3BB", "AA0FD4BB"};
        for (int id : ids) {
            // Before any connection, every arrow and the lamp are disabled.
            assertFalse(control.findViewById(id).isEnabled());
        }
        assertFalse(control.findViewById(R.id.control_lamp_button).isEnabled());
        gatt = connect(device, 2000);
        for (int i = 0; i < ids.length; i++) {
            assertTrue(control.findViewById(ids[i]).isEnabled());
            control.findViewById(ids[i]).performClick();
            assertEquals(commands[i], written(gatt));
        }
        assertTrue(control.findViewById(R.id.control_lamp_button).isEnabled());
        // A disconnect notified through the shadow GATT, followed by 100 ms of idling, disables
        // all the controls again.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle(100);
        for (int id : ids) {
            assertFalse(control.findViewById(id).isEnabled());
        }
        assertFalse(control.findViewById(R.id.control_lamp_button).isEnabled());
    }

    @Test
    public void longPressRepeatsEveryFiftyMillisecondsUntilRelease() throws Exception {
        gatt = connect(device, 2000);
        ControlActivity control = openControl();
        View left = control.findViewById(R.id.control_left_view);
        // ACTION_DOWN starts the repeat. The test counts repeated sends by reading the growth of
        // the static ControlActivity.sequence counter.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        int before = ControlActivity.sequence;
        idle(1000);
        // The repeat runs on real time, so Thread.sleep paces it rather than looper idling. At one
        // send per 50 ms, 500 ms gives about 10; the window of 4 to 25 allows for scheduler
        // jitter.
        Thread.sleep(500);
        int repeats = ControlActivity.sequence - before;
        assertTrue("repeats in 500 ms: " + repeats, repeats >= 4 && repeats <= 25);
        assertEquals("AA0FD3BB", written(gatt));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // After release, 150 ms lets any repeat already in flight finish; the counter must then
        // stay unchanged for another 300 ms.
        Thread.sleep(150);
        int released = ControlActivity.sequence;
        Thread.sleep(300);
        assertEquals(released, ControlActivity.sequence);
    }

    @Test
    public void lampWorksOnlyWhileWaitingOrUnderRemoteControl() {
        gatt = connect(device, 2000);
        ControlActivity control = openControl();
        View lamp = control.findViewById(R.id.control_lamp_button);
        View forward = control.findViewById(R.id.control_forward_view);
        // The toast text shown when the lamp is refused. With no status frame received yet, the
        // lamp is refused and its frame is not written.
        String refused = control.getString(R.string.blt_set_fix2_content);
        lamp.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNotEquals("AA0FD5BB", written(gatt));
        // After the AAD110BB status frame, the lamp is accepted, writes its frame and shows the
        // off drawable.
        send(gatt, hexToBytes("AAD110BB"), 100);
        lamp.performClick();
        assertEquals("AA0FD5BB", written(gatt));
        assertEquals(R.drawable.main_off, shadowOf(((ImageView) lamp).getDrawable()).getCreatedFromResId());
        // After this pair of frames the lamp is refused again while the forward arrow still
        // writes, so the last write stays the forward frame.
        send(gatt, hexToBytes("AAC101BBAAD140BB"), 100);
        ShadowToast.reset();
        forward.performClick();
        lamp.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals("AA0FD1BB", written(gatt));
        // A further status frame allows the lamp again, and it now shows the on drawable.
        send(gatt, hexToBytes("AAD1E0BB"), 100);
        lamp.performClick();
        assertEquals("AA0FD5BB", written(gatt));
        assertEquals(R.drawable.main_on, shadowOf(((ImageView) lamp).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void devicePasswordNeedsTheReportedCodeAndSixDigitsTwice() {
        // Opens the settings tab from the top bar. While disconnected, row 10 only shows the
        // disconnected toast and opens no dialog.
        main.findViewById(R.id.top_bar_button_more).performClick();
        idle(100);
        View row = main.findViewById(R.id.setting_item_row_10);
        row.performClick();
        assertEquals(main.getString(R.string.label_warning_disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        gatt = connect(device, 2000);
        row.performClick();
        // Once connected, a click sends the text command RC. After the reply carrying six digits,
        // password_state holds those digits and a dialog is open.
        assertEquals("RC", writtenText(gatt));
        send(gatt, "CODE=".getBytes(), 100);
        send(gatt, "CODE=111111".getBytes(), 100);
        assertEquals("111111", prefs().getString("password_state", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content_p0)).setText("222222");
        dialog.findViewById(R.id.ble_set_ok).performClick();
        assertEquals(main.getString(R.string.validation_error_password_not_pare), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        row.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_content_p0)).setText("111111");
        // Each rejected pair (empty, five digits, seven digits, mismatch) leaves the dialog open
        // with its own toast, and writes nothing new: the last command stays RC.
        String[][] cases = {{"", "", main.getString(R.string.validation_error_password_empty)},
                {"12345", "12345", main.getString(R.string.validation_error_password_too_short)},
                {"1234567", "1234567", main.getString(R.string.validation_error_password_too_long)},
                {"123456", "654321", main.getString(R.string.validation_error_password_not_match)}};
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.tv_content_p1)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.tv_content_p2)).setText(c[1]);
            dialog.findViewById(R.id.ble_set_ok).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertEquals("RC", writtenText(gatt));
        }
        ((EditText) dialog.findViewById(R.id.tv_content_p2)).setText("123456");
        dialog.findViewById(R.id.ble_set_ok).performClick();
        // A matching six-digit pair sends SC+ followed by the new password and closes the dialog.
        assertEquals("SC+123456", writtenText(gatt));
        assertFalse(dialog.isShowing());
    }
}
