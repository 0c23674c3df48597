/*
 * Contract for a media controller overlay: enabling it, showing or hiding it, anchoring it to a
 * view and binding it to a player.
 */
package com.galdeto.bbyclient.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setEnabled(boolean enabled);

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
