/*
 * Holds a resume point, made of a window index and a position within it, and carries it through a
 * Parcel. The unset markers are its starting values. writeToParcel and CREATOR must keep the same
 * field order.
 */
package me.galmevan.app.util.player

import android.os.Parcel
import android.os.Parcelable

class PlaybackState: Parcelable {

    // -1 and Long.MIN_VALUE + 1 mark an unset window and position
    private var resumeWindow = -1
    private var resumePosition = -9223372036854775807L

    constructor()

    constructor(resumeWindow: Int, resumePosition: Long) {
        this.resumeWindow = resumeWindow
        this.resumePosition = resumePosition
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the int before the long; createFromParcel reads them back in this order, so
     * reordering either side corrupts both values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resumeWindow)
        parcel.writeLong(resumePosition)
    }

    fun setResumeWindow(i: Int) {
        resumeWindow = i
    }

    fun setResumePosition(resumePosition: Long) {
        this.resumePosition = resumePosition
    }

    fun getResumePosition(): Long {
        return resumePosition
    }

    fun getResumeWindow(): Int {
        return  resumeWindow
    }

    /**
     * Returns to the unset markers, which PlayerController treats as no resume point, so the next
     * prepare starts from the default position.
     */
    fun reset() {
        resumeWindow = -1
        resumePosition = -9223372036854775807L
    }

    companion object CREATE {
        @JvmField val CREATOR: Parcelable.Creator<PlaybackState> = object : Parcelable.Creator<PlaybackState> {
            override fun createFromParcel(source: Parcel): PlaybackState {
                return PlaybackState(source.readInt(), source.readLong())
            }

            override fun newArray(size: Int): Array<PlaybackState?> {
                return arrayOfNulls(size)
            }

        }
    }

}
