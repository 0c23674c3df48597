// Stand-in for MobSDK SMS (cn.smssdk), the SMS verification code service, which no registry serves.
// Told when an SMS service call has finished.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
