// Stand-in for droidninja FilePicker (not served by any registry here): only the members this app calls.
// pickPhoto opens the system picker (ACTION_GET_CONTENT) for images, and videos when enabled, for
// result with request code 233, the code this app's callers check, through FilePickerActivity; the
// picked items come back as file paths under "SELECTED_PHOTOS".
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;

public class FilePickerBuilder {

    private static final int REQUEST_CODE_PHOTO = 233;

    private int maxCount = Integer.MAX_VALUE;
    private boolean showGifs = true;
    private boolean videoPicker;
    private boolean cameraSupport = true;

    private FilePickerBuilder() {
    }

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder showGifs(boolean showGifs) {
        this.showGifs = showGifs;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videoPicker = enable;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        this.cameraSupport = enable;
        return this;
    }

    /** The system picker cannot show a preselection, so this has no effect. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedPaths) {
        return this;
    }

    /** The system picker uses its own theme, so this has no effect. */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public void pickPhoto(Activity activity) {
        ArrayList<String> types = new ArrayList<>();
        if (showGifs) {
            types.add("image/*");
        } else {
            types.add("image/jpeg");
            types.add("image/png");
            types.add("image/webp");
            types.add("image/bmp");
            types.add("image/heic");
            types.add("image/heif");
        }
        if (videoPicker) {
            types.add("video/*");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(types.size() == 1 ? types.get(0) : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (cameraSupport) {
            Intent chooser = Intent.createChooser(intent, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            intent = chooser;
        }
        Intent screen = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PICKER_INTENT, intent)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(screen, REQUEST_CODE_PHOTO);
    }
}
