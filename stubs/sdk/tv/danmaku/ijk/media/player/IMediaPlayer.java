/*
 * Stand-in for the ijkplayer SDK (tv.danmaku.ijk.media.player), which no package registry serves.
 * It holds only the members that the app calls: the player interface with the states it reports
 * (prepared, error, info) and the info codes the app listens for.
 */
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {

    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    int MEDIA_ERROR_UNKNOWN = 1;

    void setDisplay(SurfaceHolder sh);

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
