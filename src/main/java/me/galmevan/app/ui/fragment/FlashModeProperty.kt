/*
 * Keeps the flash button's icon in step with a flash mode stored as a FlashMode ordinal: each
 * assignment through this delegate sets the on icon for ON's ordinal and the off icon for any
 * other value.
 */
package me.galmevan.app.ui.fragment

import androidx.camera.core.FlashMode
import com.medupmessenger.R
import kotlinx.android.synthetic.main.fragment_video_camera.*
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FlashModeProperty(defaultValue: Int, private val fragment: VideoCameraFragment): ObservableProperty<Int>(defaultValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val flashMode = newValue
        fragment.btn_flash.setImageResource(if(flashMode == FlashMode.ON.ordinal) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
    }


}
