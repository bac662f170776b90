/*
 * Checks SmsController against Robolectric shadows. Each test sends through the controller and
 * reads back what the shadow SmsManager recorded. It then plays result codes into the recorded
 * PendingIntents and compares the lines UnityPlayer logged under its tag. Without registration,
 * results go to SmsComponent.sentNotification and SmsComponent.deliveredNotification, with the
 * code as a decimal string.
 */
package cu.uci.vertex.smscomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsControllerTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity and
     * controller, and Robolectric starts each one with an empty log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SmsController controller = new SmsController(activity);

    /** What the game received, through the UnityPlayer stand-in. */
    private List<String> game() {
        List<String> messages = new ArrayList<>();
        // Items keep their logging order, so comparing lists also checks the order of the
        // notifications.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Only the most recent send is kept, so a second send would replace this record.
     */
    private TextSmsParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Plays the radio: answers a PendingIntent that SmsManager was handed. */
    private void answer(PendingIntent intent, int code) throws Exception {
        // The code becomes the result code the controller's receiver sees. Idling runs the queued
        // broadcast, and without it game() would stay empty.
        intent.send(activity, code, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendSmsHandsTheTextToSmsManager() {
        assertTrue(controller.sendSMS("hello", "5550100"));
        TextSmsParams params = lastSent();
        assertEquals("5550100", params.getDestinationAddress());
        assertEquals("hello", params.getText());
        assertTrue(params.getSentIntent() != null && params.getDeliveryIntent() != null);
    }

    @Test
    public void sentResultReachesTheSentListener() throws Exception {
        controller.sendSMS("hello", "5550100");
        answer(lastSent().getSentIntent(), Activity.RESULT_OK);
        // -1 is Activity.RESULT_OK, passed through unchanged.
        assertEquals(List.of("SmsComponent.sentNotification(-1)"), game());
    }

    @Test
    public void deliveryResultReachesTheDeliveredListener() throws Exception {
        controller.sendSMS("hello", "5550100");
        answer(lastSent().getDeliveryIntent(), Activity.RESULT_OK);
        assertEquals(List.of("SmsComponent.deliveredNotification(-1)"), game());
    }

    @Test
    public void registeredListenersGetTheResults() throws Exception {
        controller.registerSentNotificationListener("Phone", "onSent");
        controller.registerDeliveredNotificationListener("Phone", "onDelivered");
        controller.sendSMS("hello", "5550100");
        answer(lastSent().getSentIntent(), Activity.RESULT_OK);
        answer(lastSent().getDeliveryIntent(), Activity.RESULT_OK);
        // The sent result is answered first, so it must be logged before the delivery result.
        assertEquals(List.of("Phone.onSent(-1)", "Phone.onDelivered(-1)"), game());
    }

    @Test
    public void developmentModeSendsNothingAndReportsSent() {
        // Clearing the record means the null check below proves this send handed nothing to
        // SmsManager.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        controller.setDevMode();
        // In dev mode the send returns false, yet the sent listener still gets -1, as for a
        // successful send.
        assertFalse(controller.sendSMS("hello", "5550100"));
        assertNull(lastSent());
        assertEquals(List.of("SmsComponent.sentNotification(-1)"), game());
    }

    @Test
    public void debugToastShowsTheMessageLong() {
        controller.debugToast("checking");
        assertEquals("checking", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void sentErrorAndUnknownCodesComeAsTheyAre() throws Exception {
        controller.sendSMS("hello", "5550100");
        // The same intent is answered twice and each answer gives its own notification: 2 is
        // RESULT_ERROR_RADIO_OFF, and 42 matches no known constant but still comes through as 42.
        answer(lastSent().getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
        answer(lastSent().getSentIntent(), 42);
        assertEquals(List.of("SmsComponent.sentNotification(2)", "SmsComponent.sentNotification(42)"), game());
    }

    @Test
    public void cancelledDeliveryGivesZero() throws Exception {
        controller.sendSMS("hello", "5550100");
        // RESULT_CANCELED is 0.
        answer(lastSent().getDeliveryIntent(), Activity.RESULT_CANCELED);
        assertEquals(List.of("SmsComponent.deliveredNotification(0)"), game());
    }

    @Test
    public void listenerRegisteredAfterTheSendGetsItsResult() throws Exception {
        controller.sendSMS("hello", "5550100");
        // The result goes to Phone.onSent, which shows the listener is chosen when the result
        // arrives, not when the message is sent.
        controller.registerSentNotificationListener("Phone", "onSent");
        answer(lastSent().getSentIntent(), Activity.RESULT_OK);
        assertEquals(List.of("Phone.onSent(-1)"), game());
    }

    @Test
    public void releaseModeAfterDevelopmentModeSendsAgain() {
        controller.setDevMode();
        // setRelMode undoes setDevMode, so the text reaches SmsManager again.
        controller.setRelMode();
        assertTrue(controller.sendSMS("hello", "5550100"));
        assertEquals("hello", lastSent().getText());
    }
}
