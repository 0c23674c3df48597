// Stand-in for EZUIKit (com.ezvizuikit.open), the EZVIZ player kit, which no registry serves.
// The player view for ezopen:// addresses: it decodes and draws nothing. Given its URL it reports
// prepared; started with an access token (EZUIKit) and a URL, it reports success and is playing
// (status 1), and without either it reports the failure; stopped it has status 2. The loading view
// shows from the URL until play starts.
package com.ezvizuikit.open;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class EZUIPlayer extends View {
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PLAY = 1;
    private static final int STATUS_STOP = 2;

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    private EZUIPlayerCallBack callBack;
    private View loadingView;
    private String url;
    private int status = STATUS_INIT;

    public EZUIPlayer(Context context) {
        super(context);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        this.url = url;
        showLoading(true);
        if (callBack != null) {
            callBack.onPrepared();
        }
    }

    /**
     * Reports the outcome at once on the calling thread; the EZUIKit player first connects to the
     * stream and answers through the callback later.
     */
    public void startPlay() {
        if (TextUtils.isEmpty(EZUIKit.accessToken) || TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.onPlayFail(new EZUIError(TextUtils.isEmpty(url) ? "no url" : "no access token"));
            }
            return;
        }
        status = STATUS_PLAY;
        showLoading(false);
        if (callBack != null) {
            callBack.onPlaySuccess();
        }
    }

    public void stopPlay() {
        status = STATUS_STOP;
    }

    public void releasePlayer() {
        status = STATUS_STOP;
        callBack = null;
        url = null;
    }

    public int getStatus() {
        return status;
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
