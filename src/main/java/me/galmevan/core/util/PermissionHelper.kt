/*
 * Checks and requests Android runtime permissions through RxPermissions in two sets: a full set of
 * audio, storage, camera and contacts, and a media set without contacts. The check methods return
 * true only when every permission in their set is granted. The request methods subscribe at once,
 * send the result and any error to ReactiveLogger, and return the Disposable for the caller to
 * dispose.
 */
package me.galmevan.core.util

import android.Manifest
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import me.galmevan.core.util.events.ReactiveLogger

object PermissionHelper {

    /**
     * The && chain stops at the first permission that is not granted, so the order of the checks
     * only changes how many calls run.
     */
    fun hasAllPermissions(rxPermissions: RxPermissions): Boolean {
        return (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
            rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            rxPermissions.isGranted(Manifest.permission.CAMERA) &&
            rxPermissions.isGranted(Manifest.permission.READ_CONTACTS))
    }

    fun hasMediaPermissions(rxPermissions: RxPermissions): Boolean {
        return (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
            rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            rxPermissions.isGranted(Manifest.permission.CAMERA))
    }

    /**
     * Subscribing starts the request at once, and the single Boolean it emits is true only if all
     * four permissions are granted.
     */
    fun requestAllPermissions(rxPermissions: RxPermissions): Disposable {
        return rxPermissions.request(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS
        )
            .subscribe(FullGrantConsumer, FullErrorConsumer)
    }

    fun requestMediaPermissions(rxPermissions: RxPermissions): Disposable {
        return rxPermissions.request(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe(BasicGrantConsumer, BasicErrorConsumer)
    }

    /**
     * Logs the combined grant result at debug level, and nothing else reacts to a denial.
     */
    private object FullGrantConsumer : Consumer<Boolean> {
        override fun accept(granted: Boolean) {
            ReactiveLogger.logDebug(granted)
        }
    }

    private object FullErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ReactiveLogger.logImmediateE(t)
        }
    }

    private object BasicGrantConsumer : Consumer<Boolean> {
        override fun accept(granted: Boolean) {
            ReactiveLogger.logDebug(granted)
        }
    }

    private object BasicErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ReactiveLogger.logImmediateE(t)
        }
    }
}
