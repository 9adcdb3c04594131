// Stand-in for droidninja FilePicker's picker screen (the library is not served by any registry here).
// It opens the system picker with the intent FilePickerBuilder prepared, copies every picked item
// into the app's cache directory and finishes with their paths under KEY_SELECTED_MEDIA
// ("SELECTED_PHOTOS"), the extra the library's callers read.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {

    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    static final String EXTRA_PICKER_INTENT = "picker_intent";
    static final String EXTRA_MAX_COUNT = "max_count";

    private static final int REQUEST_SYSTEM_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent picker = getIntent().getParcelableExtra(EXTRA_PICKER_INTENT);
        if (picker == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(picker, REQUEST_SYSTEM_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= maxCount) {
                break;
            }
            try {
                paths.add(com.nbsp.materialfilepicker.ui.FilePickerActivity.copyToCache(this, uri).getAbsolutePath());
            } catch (IOException e) {
                // an item that cannot be read is left out
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_MEDIA, paths));
        }
        finish();
    }
}
