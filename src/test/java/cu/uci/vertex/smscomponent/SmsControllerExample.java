/*
 * Runs one SmsController send from system properties inside a Robolectric activity, then answers
 * the sent and delivery PendingIntents that the shadow SmsManager recorded, using result codes
 * that can also be set by property. Messages the controller passes to UnityPlayer appear on
 * standard output because ShadowLog is streamed there. With no SmsManager record, as in dev mode,
 * only the return value and any toast are printed.
 */
package cu.uci.vertex.smscomponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Unity game's part, and the radio's: mvn test -Dtest=SmsControllerExample -Dsms.number=... -Dsms.text=...
 * Each message the game gets shows in the log as UnityPlayer: GameObject.method(message).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsControllerExample {
    @Test
    public void run() throws Exception {
        // This must run before anything logs, or the UnityPlayer lines are never printed.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmsController controller = new SmsController(activity);
        // Boolean.getBoolean is true only when sms.dev equals "true", ignoring case.
        if (Boolean.getBoolean("sms.dev")) {
            controller.setDevMode();
        }
        String sent = System.getProperty("sms.sentListener");
        if (sent != null) {
            // The value is GameObject.method, split on a literal dot: "Phone.onSent" gives
            // ("Phone", "onSent"). A value with no dot throws ArrayIndexOutOfBoundsException.
            controller.registerSentNotificationListener(sent.split("\\.")[0], sent.split("\\.")[1]);
        }
        String delivered = System.getProperty("sms.deliveredListener");
        if (delivered != null) {
            controller.registerDeliveredNotificationListener(delivered.split("\\.")[0], delivered.split("\\.")[1]);
        }
        System.out.println("sendSMS returned " + controller.sendSMS(System.getProperty("sms.text"), System.getProperty("sms.number")));
        // Null when the controller handed nothing to SmsManager, as in dev mode.
        TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (params != null) {
            System.out.println("SmsManager was handed \"" + params.getText() + "\" for " + params.getDestinationAddress());
            // The code defaults to RESULT_OK (-1). For example, -Dsms.sentCode=2 makes the
            // listener receive "2".
            params.getSentIntent().send(activity, Integer.getInteger("sms.sentCode", Activity.RESULT_OK), null);
            params.getDeliveryIntent().send(activity, Integer.getInteger("sms.deliveredCode", Activity.RESULT_OK), null);
            // The broadcasts are queued on the main looper, and idling runs them so the listeners
            // fire before the method returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (System.getProperty("sms.toast") != null) {
            controller.debugToast(System.getProperty("sms.toast"));
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
