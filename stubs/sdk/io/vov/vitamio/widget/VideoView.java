// Stand-in for Vitamio (io.vov.vitamio.widget), the video player library, which no registry serves.
// The video view takes its URL and reports the states a player goes through (prepared, buffering
// start, buffering progress, buffering end; an error when it has no URL) on the main thread, showing
// the buffering indicator meanwhile. It decodes and draws nothing, so it never completes and has
// no frame to hand out. Zooming scales the view and setViewSize stretches it.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startWhenPrepared;
    private View bufferingIndicator;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setVideoPath(String path) {
        setVideoURI(TextUtils.isEmpty(path) ? null : Uri.parse(path));
    }

    public void setVideoURI(final Uri uri) {
        handler.removeCallbacksAndMessages(null);
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        prepared = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uri == null) {
                    mediaPlayer = null;
                    if (onErrorListener != null) {
                        onErrorListener.onError(mp, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
                showBuffering(true);
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(mp, 100);
                }
                showBuffering(false);
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isValid() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    /** Zooms by the given share of the current size (0.5 is half again as big), never below full size. */
    public void scaleVideo(float change) {
        float scale = Math.max(1f, getScaleX() + change);
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setViewSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /** Nothing is decoded, so there is no frame. */
    public Bitmap getCurrentFrame() {
        return null;
    }
}
