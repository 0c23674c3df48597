/*
 * Stand-in for the ijkplayer SDK (tv.danmaku.ijk.media.player), which no package registry serves.
 * It holds only the members that the app calls. It loads no native library and decodes nothing:
 * it takes its URL and reports, on the main thread, the states a player reports while it opens
 * a stream. A network URL reports buffering start, prepared, then buffering end. A local file
 * reports prepared if it exists. An empty source or a missing local file reports an error.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        // no native library in the stand-in
    }

    public static void native_profileBegin(String libName) {
        // no native profiler in the stand-in
    }

    public static void native_profileEnd() {
        // no native profiler in the stand-in
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // nothing is decoded, so nothing is drawn on the surface
    }

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mDataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        final String source = mDataSource;
        final boolean network = source != null && source.contains("://") && !source.startsWith("file://");
        if (network) {
            postInfo(MEDIA_INFO_BUFFERING_START);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(source) || (!network
                        && !new File(source.startsWith("file://") ? source.substring(7) : source).exists())) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        if (network) {
            postInfo(MEDIA_INFO_BUFFERING_END);
        }
    }

    private void postInfo(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        // playback of nothing: no frames to render
    }

    @Override
    public void stop() throws IllegalStateException {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
