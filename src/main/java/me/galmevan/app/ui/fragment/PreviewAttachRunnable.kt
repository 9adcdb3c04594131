/*
 * Once the camera preview view is attached, records its display id for rotation matching, then has
 * the fragment bind the camera.
 */
package me.galmevan.app.ui.fragment

import android.view.TextureView

class PreviewAttachRunnable(private val view: TextureView, private val fragment: VideoCameraFragment): Runnable{
    override fun run() {
        fragment.displayId = view.display.displayId
        fragment.unbindCamera()
    }

}
