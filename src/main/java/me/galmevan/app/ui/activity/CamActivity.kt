package me.galmevan.app.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.medupmessenger.R

class CamActivity : AppCompatActivity() {

    companion object {
        @JvmStatic var filePath = "file-path-extra"
            /**
             * Exposed as a static field to Java callers; only this class can reassign it.
             */
            private set

        /** The key of the captured file's path in the result, under the names callers use. */
        val FILE_PATH_KEY: String
            get() = filePath
        val filePathKey: String
            get() = filePath
        val RESULT_EXTRA_NAME: String
            get() = filePath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
    }
}
