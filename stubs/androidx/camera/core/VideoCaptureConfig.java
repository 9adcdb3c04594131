// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

import android.view.Surface;

/** Settings of a VideoCapture. */
public final class VideoCaptureConfig {
    final CameraX.LensFacing lensFacing;
    final AspectRatio targetAspectRatio;
    final int videoFrameRate;
    final int targetRotation;

    VideoCaptureConfig(CameraX.LensFacing lensFacing, AspectRatio targetAspectRatio, int videoFrameRate, int targetRotation) {
        this.lensFacing = lensFacing;
        this.targetAspectRatio = targetAspectRatio;
        this.videoFrameRate = videoFrameRate;
        this.targetRotation = targetRotation;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
        private AspectRatio targetAspectRatio = AspectRatio.RATIO_16_9;
        private int videoFrameRate = 30;
        private int targetRotation = Surface.ROTATION_0;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public VideoCaptureConfig build() {
            return new VideoCaptureConfig(lensFacing, targetAspectRatio, videoFrameRate, targetRotation);
        }
    }
}
