package me.galmevan.app.ui.view.imagepicker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A rotated bitmap
 */
public final class RotatedBitmap {

    /**
     * The bitmap
     */
    @Nullable
    private Bitmap bitmap;

    /**
     * The rotation in degrees
     */
    private int rotation;

    /**
     * Construct it
     * @param bitmap    The bitmap
     */
    public RotatedBitmap(@Nullable final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    /**
     * Get the bitmap
     * @return The bitmap
     */
    @Nullable
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Get the vertical extent after rotation: the bitmap's width when quarter turned,
     * otherwise its height
     * @return  The extent, or 0 without a bitmap
     */
    public final int getRotatedWidth() {
        // A missing bitmap yields 0 for either branch.
        return (isQuarterTurned() ? (this.bitmap == null ? 0 : this.bitmap.getWidth()) :
                (this.bitmap == null ? 0 : this.bitmap.getHeight()));
    }

    /**
     * Get the rotation matrix for this bitmap
     * @return  The matrix
     */
    @NonNull
    public final Matrix getRotationMatrix() {
        final Matrix rotationMatrix = new Matrix();
        final Bitmap bitmap;

        // With no rotation or no bitmap the identity matrix is returned.
        if (this.rotation != 0 && (bitmap = this.bitmap) != null) {
            // Moves the bitmap centre to the origin so postRotate turns about the centre; integer
            // halves drop the odd pixel, e.g. width 101 gives -50.
            rotationMatrix.preTranslate((float) (-(bitmap.getWidth() / 2)),
                    (float) (-(bitmap.getHeight() / 2)));
            rotationMatrix.postRotate((float) this.rotation);
            // Shifts the rotated image so its top-left sits at the origin: a 100x200 bitmap turned
            // 90 degrees spans -100..100 by -50..50, so it moves by 100 and 50.
            rotationMatrix.postTranslate((float) (this.getRotatedHeight() / 2),
                    (float) (this.getRotatedWidth() / 2));
        }

        return rotationMatrix;
    }

    /**
     * Get the rotation
     * @return The rotation
     */
    public final int getRotation() {
        return this.rotation;
    }

    /**
     * Get the horizontal extent after rotation: the bitmap's height when quarter turned,
     * otherwise its width
     * @return  The extent, or 0 without a bitmap
     */
    public final int getRotatedHeight() {
        int extent;
        if (this.isQuarterTurned()) {
            extent = this.bitmap == null ? 0 : this.bitmap.getHeight();
        } else {
            extent = this.bitmap == null ? 0 : this.bitmap.getWidth();
        }

        return extent;
    }

    /**
     * Check if it is quarter turned
     * @return  Whether the rotation is an odd multiple of 90 degrees
     */
    public final boolean isQuarterTurned() {
        // Integer division drops partial turns: 45 gives 0 (not turned), 90 gives 1, 270 gives 3,
        // and -90 gives -1, whose remainder -1 is also nonzero.
        return (this.rotation / 90) % 2 != 0;
    }

    /**
     * Set the bitmap
     * @param bitmap The bitmap
     */
    public final void setBitmap(@Nullable final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Set the rotation
     * @param rotation  The rotation
     */
    public final void setRotation(final int rotation) {
        // Stored without normalising: 450 is kept and counts as quarter turned, since 450 / 90 =
        // 5.
        this.rotation = rotation;
    }

}
