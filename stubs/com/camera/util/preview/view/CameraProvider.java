// Stand-in for the CameraX preview helper com.camera.util.preview.view.CameraProvider (not served by any registry here): only the members this app calls. A device helper, so a plain stand-in: no camera frames.
package com.camera.util.preview.view;

import android.view.TextureView;

import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

/** Builds the Preview shown in a TextureView. */
public final class CameraProvider {
    private CameraProvider() {
    }

    /** A Preview for config whose output, once bound, is textureView's surface (no frames reach it in this stand-in). */
    public static Preview newInstance(PreviewConfig config, final TextureView textureView) {
        Preview preview = new Preview(config);
        preview.setOnPreviewOutputUpdateListener(new Preview.OnPreviewOutputUpdateListener() {
            @Override
            public void onUpdated(Preview.PreviewOutput output) {
                textureView.setSurfaceTexture(output.getSurfaceTexture());
            }
        });
        return preview;
    }
}
