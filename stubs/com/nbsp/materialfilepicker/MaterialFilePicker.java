// Stand-in for MaterialFilePicker (not served by any registry here): only the members this app calls.
// start() opens the picker screen (ui.FilePickerActivity, over the system picker) for result with the
// given request code; the picked document comes back as a file path under "result_file_path".
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

public class MaterialFilePicker {

    private Activity activity;
    private int requestCode;
    private CharSequence title;

    public MaterialFilePicker() {
    }

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** The system picker has no directory filter, so this has no effect. */
    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        return this;
    }

    /** The system picker decides itself whether hidden files are shown, so this has no effect. */
    public MaterialFilePicker withHiddenFiles(boolean showHidden) {
        return this;
    }

    public void start() {
        if (activity == null) {
            throw new IllegalStateException("withActivity must be called before start");
        }
        Intent intent = new Intent(activity, com.nbsp.materialfilepicker.ui.FilePickerActivity.class);
        if (title != null) {
            intent.putExtra(com.nbsp.materialfilepicker.ui.FilePickerActivity.ARG_TITLE, title);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
