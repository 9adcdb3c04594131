// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * View a player is attached to. It draws no video. A tap toggles the (invisible) playback
 * controls; shown controls hide again after the show timeout. Each change is reported to the
 * VisibilityListener.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs = 5000;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;
    private boolean controllerVisible;

    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            setControllerVisible(false);
        }
    };

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        // Only FrameLayout reads attrs, while ExoPlayer's view also reads its own attributes such
        // as the show timeout.
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Only stores the player, while ExoPlayer's view also attaches the player's video output and
     * controls.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /** Time shown controls stay up; 0 or less keeps them up until the next tap. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controllerVisible) {
            scheduleHide();
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setControllerVisible(!controllerVisible);
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setControllerVisible(boolean visible) {
        removeCallbacks(hideController);
        if (controllerVisible != visible) {
            controllerVisible = visible;
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
            }
        }
        if (visible) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        removeCallbacks(hideController);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideController, controllerShowTimeoutMs);
        }
    }
}
