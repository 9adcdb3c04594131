// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

/** Aspect ratio a use case is configured for. */
public enum AspectRatio {
    RATIO_16_9
}
