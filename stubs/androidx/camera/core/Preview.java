// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

/**
 * Camera preview use case; the stand-in has no frames to show, it keeps the torch state. Once
 * bound it hands its output (an empty surface texture) to the output listener.
 */
public class Preview extends UseCase {
    private volatile boolean torchEnabled;
    private OnPreviewOutputUpdateListener outputListener;

    public Preview(PreviewConfig config) {
        super(config.targetRotation);
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    /** Where the preview's frames go. */
    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        outputListener = listener;
    }

    /** Turns the torch of the bound camera on or off; ignored while not bound. */
    public void enableTorch(boolean torch) {
        if (isBound()) {
            torchEnabled = torch;
        }
    }

    @Override
    void onBind() {
        super.onBind();
        if (outputListener != null) {
            outputListener.onUpdated(new PreviewOutput(new SurfaceTexture(0)));
        }
    }

    @Override
    void onUnbind() {
        super.onUnbind();
        torchEnabled = false;
    }
}
