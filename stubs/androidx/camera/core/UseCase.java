// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

/** Something a camera does (preview, video capture) while bound to a lifecycle. */
public abstract class UseCase {
    private volatile boolean bound;
    private volatile int targetRotation;

    UseCase(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    /** Rotation (Surface.ROTATION_*) the output is oriented for. */
    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    boolean isBound() {
        return bound;
    }

    void onBind() {
        bound = true;
    }

    void onUnbind() {
        bound = false;
    }
}
