// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

import android.view.Surface;

/** Settings of a Preview. */
public final class PreviewConfig {
    final CameraX.LensFacing lensFacing;
    final AspectRatio targetAspectRatio;
    final int targetRotation;

    PreviewConfig(CameraX.LensFacing lensFacing, AspectRatio targetAspectRatio, int targetRotation) {
        this.lensFacing = lensFacing;
        this.targetAspectRatio = targetAspectRatio;
        this.targetRotation = targetRotation;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
        private AspectRatio targetAspectRatio = AspectRatio.RATIO_16_9;
        private int targetRotation = Surface.ROTATION_0;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(lensFacing, targetAspectRatio, targetRotation);
        }
    }
}
