// Stand-in for MobSDK SMS (cn.smssdk), the SMS verification code service, which no registry serves.
// It sends no SMS: asked for a code for a phone, it makes a four-digit code, keeps it for that
// phone (the newest code replaces the last), and tells the registered handlers that the code went
// out (data FALSE: the number was not verified without a code). The phone's owner (a test) and
// the verification service (the backend stand-in, when it runs in the same JVM) read the code
// with getSentCode.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int RESULT_COMPLETE = 1;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        List<EventHandler> listeners;
        synchronized (SMSSDK.class) {
            codes.put(country + phone, String.format("%04d", random.nextInt(10000)));
            listeners = new ArrayList<EventHandler>(handlers);
        }
        // Every request is reported complete, at once and on the caller's thread, whereas the Mob
        // SDK calls afterEvent later, off the UI thread, and can report an error.
        for (EventHandler handler : listeners) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
        }
    }

    /** The code last sent to this phone; null if none was. */
    public static synchronized String getSentCode(String country, String phone) {
        return codes.get(country + phone);
    }
}
