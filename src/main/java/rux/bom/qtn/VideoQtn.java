/*
 * Records a video answer with the device's video capture activity, moves the clip to the
 * question's media uri, and plays it back with a viewer app. onAddAnswerGui hides the gallery
 * button and sets a default "3gp" extension. record starts capture, onResult receives the clip,
 * and loadImage then shows a fixed video icon. viewRecording hands the uri to ACTION_VIEW.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Util;

public class VideoQtn extends MultimediaQtn implements QnrActivity.ActivityResultListener, QnrActivity.PermissionRequestListener {

    public VideoQtn(QtnData qtnData) {
        super(qtnData);
    }

    @Override
    protected void selectFromGallery() {
        //not implemented
    }

    @Override
    protected void onAddAnswerGui() {
        // Sets the default extension before any clip exists; onResult may replace it with the real
        // file's extension.
        updateUri("3gp");
        selectButn.setVisibility(View.GONE);
        recordButn.setText(MLHelper.get("record"));
        viewButn.setText(MLHelper.get("play"));
    }

    protected void record() {
        // Capture starts only when some app can handle ACTION_VIDEO_CAPTURE.
        if (Util.isIntentAvailable(qnrAct, MediaStore.ACTION_VIDEO_CAPTURE, true)) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 0 requests low quality, and the duration limit caps a clip at 60 seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            qnrAct.startActivityForResult(takeVideoIntent, VIDEO_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes and cancelled captures.
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String realPath = getRealPathFromURI(data.getData());
            File tmpFile = new File(realPath);
            String ext = Util.getFileExtension(realPath);
            // The target path takes the captured file's extension, so an mp4 clip is not stored
            // under a 3gp name.
            updateUri(ext);
            String path = Util.getUriPath(uri);
            // Only a clip that was moved to path answers the question.
            if (tmpFile.renameTo(new File(path))) {
                loadImage();
                onChange();
            }
        }
    }

    @Override
    protected void loadImage() {
        // Shows the icon only when a file is present at the uri.
        if (mediaFileExists()) {
            imageView.setImageResource(R.drawable.video);
        }
    }

    protected void viewRecording() {
        if (Util.isIntentAvailable(qnrAct, Intent.ACTION_VIEW, true)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            qnrAct.startActivity(intent);
        }
    }

    protected String getQtnTag() {
        return "video";
    }
}
