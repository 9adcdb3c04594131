// Stand-in for CameraX core, 1.0.0-alpha API (androidx.camera.core; that version is not served by any registry here): only the members this app calls. A device API, so a plain stand-in: state and callbacks, no camera frames.
package androidx.camera.core;

import android.hardware.Camera;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Binds use cases to lifecycles: they stay bound until unbound or the lifecycle is destroyed. */
public final class CameraX {
    private static final Map<UseCase, LifecycleOwner> BOUND = new LinkedHashMap<>();

    private CameraX() {
    }

    public enum LensFacing {
        FRONT,
        BACK
    }

    public static void bindToLifecycle(final LifecycleOwner lifecycleOwner, UseCase... useCases) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        synchronized (BOUND) {
            for (UseCase useCase : useCases) {
                BOUND.put(useCase, lifecycleOwner);
                useCase.onBind();
            }
        }
        final List<UseCase> bound = new ArrayList<>(Arrays.asList(useCases));
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    unbind(bound);
                }
            }
        });
    }

    public static void unbindAll() {
        List<UseCase> all;
        synchronized (BOUND) {
            all = new ArrayList<>(BOUND.keySet());
        }
        unbind(all);
    }

    /**
     * Id of the device camera facing the given way, asked from android.hardware.Camera, or null
     * when the device has none.
     */
    @SuppressWarnings("deprecation")
    public static String getCameraWithLensFacing(LensFacing lensFacing) {
        int wanted = lensFacing == LensFacing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                return String.valueOf(id);
            }
        }
        return null;
    }

    private static void unbind(List<UseCase> useCases) {
        for (UseCase useCase : useCases) {
            boolean wasBound;
            synchronized (BOUND) {
                wasBound = BOUND.remove(useCase) != null;
            }
            if (wasBound) {
                useCase.onUnbind();
            }
        }
    }
}
