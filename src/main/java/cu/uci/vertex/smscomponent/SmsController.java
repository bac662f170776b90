/*
 * Sends SMS messages for a Unity game and reports each outcome back to Unity through
 * UnityPlayer.UnitySendMessage. A caller builds the controller with an Android Context, can
 * redirect the sent and delivered callbacks to another game object and method, can switch modes,
 * and then calls sendSMS. In release mode the text goes to SmsManager with two pending intents.
 * Their broadcasts reach the two receiver fields, and each receiver forwards the integer result
 * code, as a string, to its callback target. In development mode nothing is sent, and the sent
 * callback fires at once with RESULT_OK.
 */
package cu.uci.vertex.smscomponent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class SmsController {
    private enum Mode
    {
        DEVELOPMENT,
        RELEASE
    }
    
	private String TAG = "SmsController JAVA Plugin";
	
	private Mode appMode = Mode.RELEASE;
	
	//Notification settings
	private String sentNotificationGameObject = "SmsComponent";
	/**
	 * The receivers read these targets only when a broadcast arrives, so changing them after a
	 * send also redirects results of messages already in flight.
	 */
	private String sentNotificationCallFunction = "sentNotification";
	
	private String deliveredNotificationGameObject = "SmsComponent";
	private String deliveredNotificationCallFunction = "deliveredNotification";
	
	private Context context = null;
	
	/**
	 * This flag is per instance, so every controller built adds its own pair of receivers on its
	 * first send.
	 */
	private boolean receiversRegistered = false;
	
	//Constructor
	public SmsController(Context activityContext)
	{
		Log.d(this.TAG, "SmsController constructor call");
		
		this.context = activityContext;
	}
	
	
	//Register a listener for a callback
    public void registerSentNotificationListener(String gameObjectName, String callFunction)
    {
    	Log.d(this.TAG, "RegisterSentNotificationListener call: " + gameObjectName + " -- " + callFunction);
    	
    	this.sentNotificationGameObject = gameObjectName;
    	this.sentNotificationCallFunction = callFunction;
    }
    
    //Register a listener for a callback
    public void registerDeliveredNotificationListener(String gameObjectName, String callFunction)
    {
    	Log.d(this.TAG, "RegisterDeliveredNotificationListener call: " + gameObjectName + " -- " + callFunction);
    	
    	this.deliveredNotificationGameObject = gameObjectName;
    	this.deliveredNotificationCallFunction = callFunction;
    }	
	
    //Method to send an sms
    public boolean sendSMS(String text, String phoneNumber)
    {
    	Log.d(this.TAG, "SendSMS call.");

        
    	
	    String SENT = "SMS_SENT";
	    String DELIVERED = "SMS_DELIVERED";        
	        
	    // Both intents carry only an action and no per-message data, so a callback cannot tell
	    // which of several sent messages it reports on.
	    PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
	        
	    PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
	        
    	// Receivers are registered once, before the first send, so the result broadcasts from
    	// SmsManager have somewhere to land and each result reaches Unity once.
    	if (!this.receiversRegistered)
    	{
    		context.registerReceiver(sentBroadcastReceiver, new IntentFilter(SENT));
    		context.registerReceiver(deliveredBroadcastReceiver, new IntentFilter(DELIVERED));
    		this.receiversRegistered = true;
    	}
        
        
		
	    SmsManager sms = SmsManager.getDefault();
		
	    
	    // The mode is checked after the receivers are registered, so development mode still
	    // registers them even though no broadcast will follow.
	    if (this.appMode == Mode.RELEASE)
	    {
	    	// The null service-center argument lets SmsManager use the device default; the true
	    	// return only means the request was handed off, and the real result comes later
	    	// through the sent receiver.
	    	sms.sendTextMessage(phoneNumber, null, text, sentPI, deliveredPI);
		    Log.d(this.TAG, "Message sent.");
		    return true;
	    }
	    else
	    {
	    	Log.d(this.TAG, "Message not sent. Development mode set.");
	    	// Activity.RESULT_OK is -1, so Unity receives the string "-1", the same value a real
	    	// successful send would produce.
	    	UnityPlayer.UnitySendMessage(this.sentNotificationGameObject, this.sentNotificationCallFunction, String.valueOf(Activity.RESULT_OK));
	    	return false;
	    }
    }
    
    //Send notification to Unity method if the sms has been sent
    private BroadcastReceiver sentBroadcastReceiver = new BroadcastReceiver()
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
        {
    		// Every case, including default, forwards the raw code to the same target, so Unity
    		// has to map the numbers itself; a failure such as RESULT_ERROR_NO_SERVICE arrives as
    		// its integer value.
    		switch(getResultCode())
            {
                case Activity.RESULT_OK:

                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                	
                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    
                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    
                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    
                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                    break;
                default:
                	UnityPlayer.UnitySendMessage(sentNotificationGameObject, sentNotificationCallFunction, String.valueOf(getResultCode()));
                	break;
            }
        }    	
    };
    
    //Send notification to Unity if the sms has been delivered
    private BroadcastReceiver deliveredBroadcastReceiver = new BroadcastReceiver()
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
        {
            // As with the sent receiver, the code is passed through unchanged, so RESULT_CANCELED
            // reaches Unity as "0" and success as "-1".
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    
                	UnityPlayer.UnitySendMessage(deliveredNotificationGameObject, deliveredNotificationCallFunction, String.valueOf(getResultCode()));
                	
                    break;
                case Activity.RESULT_CANCELED:
                	UnityPlayer.UnitySendMessage(deliveredNotificationGameObject, deliveredNotificationCallFunction, String.valueOf(getResultCode()));
                	
                    break;
                default:
                	UnityPlayer.UnitySendMessage(deliveredNotificationGameObject, deliveredNotificationCallFunction, String.valueOf(getResultCode()));
                	break;
            }                    
        }    	
    };

    //Debug toast
    public void debugToast(String msg)
    {
    	Log.d(this.TAG, "DebugToast call.");
    	// Uses the context given to the constructor; LENGTH_LONG keeps the message on screen for
    	// the longer standard duration.
    	Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
    }
    
    //Set Development mode
    public void setDevMode()
    {
    	Log.d(this.TAG, "SetDevMode call.");
    	// Affects only later sendSMS calls; results of messages already sent still arrive through
    	// the receivers.
    	this.appMode = Mode.DEVELOPMENT;
    }
    
    //Set Release mode
    public void setRelMode()
    {
    	Log.d(this.TAG, "SetRelMode call.");
    	this.appMode = Mode.RELEASE;
    }
}
