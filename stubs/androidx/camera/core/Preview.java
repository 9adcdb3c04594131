// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

/** Camera preview use case; the stand-in has no frames to show, it keeps the torch state. */
public class Preview extends UseCase {
    private volatile boolean torchEnabled;

    public Preview(PreviewConfig config) {
        super(config.targetRotation);
    }

    /** Turns the torch of the bound camera on or off; ignored while not bound. */
    public void enableTorch(boolean torch) {
        if (isBound()) {
            torchEnabled = torch;
        }
    }

    @Override
    void onUnbind() {
        super.onUnbind();
        torchEnabled = false;
    }
}
