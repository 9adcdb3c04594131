/*
 * A loading dialog frames the background work. It is built in the constructor and shown in
 * onPreExecute on the main thread. doInBackground does all file input and output off that thread.
 * onPostExecute dismisses the dialog before it sets the result. Only the returned string carries
 * the outcome from one thread to the other, and a null or empty string means failure.
 */
package me.galmevan.app.util.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.galmevan.app.dialogs.common.LoadingDialog;
import me.galmevan.app.ui.activity.CamActivity;
import me.galmevan.core.util.ImageUtils;

/**
 * Runs off the main thread: decodes files[0], writes a timestamped JPEG into outputDirectory,
 * deletes files[0], then returns the saved path to the calling activity and finishes it.
 */
public final class SaveImageTask extends AsyncTask<File, Void, String> {
    private final String outputDirectory;
    private final Activity activity;
    private LoadingDialog progressDialog;

    public SaveImageTask(FragmentActivity activity, String outputDirectory) {
        this.outputDirectory = outputDirectory;
        this.activity = activity;

        this.progressDialog = LoadingDialog.Companion.create(activity, 0, false);
    }

    @Override
    protected String doInBackground(File... files) {
        Bitmap bitmap = null;

        try {
            // Only files[0] is read, so any further files passed to execute are ignored. An empty
            // array throws ArrayIndexOutOfBoundsException.
            bitmap = ImageUtils.Companion.loadBitmap(files[0]);
            // The name comes from SimpleDateFormat in the default locale and time zone, to the
            // second. Two saves within the same second therefore produce the same file name.
            String StoredPath = ImageUtils.Companion.saveBitmap(activity, bitmap, new File(outputDirectory + File.separator + "IMG_" + new java.text.SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new java.util.Date()) + ".jpg"));
            // This runs only when loading and saving both returned without throwing, so after an
            // exception the raw file stays.
            files[0].delete(); //delete raw image

            return StoredPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure the empty string reaches onPostExecute and the activity finishes with RESULT_CANCELED.
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.progressDialog.dismiss();

        if (result == null || result.isEmpty()) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(CamActivity.getFilePath(), result));
        }
        // The activity finishes on both paths, always after its result is set.
        activity.finish();
    }
}
