/*
 * Audio answer for a question: recording goes through the system sound recorder, and playback is
 * handed to any app that accepts an audio view intent. record() first checks the RECORD_AUDIO
 * permission. When it is missing, record() only asks for it, and onRequestPermissionsResult calls
 * record() again after a grant. onResult then moves the returned file to this question's uri,
 * refreshes the icon and reports the change. Picking from the gallery is not offered: the select
 * button is hidden and selectFromGallery does nothing.
 */
package rux.bom.qtn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.io.File;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Util;

public class AudioQtn extends MultimediaQtn implements QnrActivity.ActivityResultListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /* request code for the record audio permission */
    private final int RECORD_AUDIO_PERMISSION = 1;

	public AudioQtn(QtnData data) {
		super(data);
	}

    @Override
    protected void onAddAnswerGui() {
        // Sets 3gpp as the default uri extension before any recording exists; onResult replaces it
        // with the recording's own extension.
        updateUri("3gpp");
        selectButn.setVisibility(View.GONE);//not supported
        recordButn.setText(MLHelper.get("record"));
        viewButn.setText(MLHelper.get("play"));//change text
    }

    @Override
    protected String getQtnTag() {
        return "audio";
    }

    /**
     * Without the permission this call only requests it. After a grant, onRequestPermissionsResult
     * calls this method again, which starts the recorder.
     */
    protected void record() {
        if (ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(qnrAct, new String[] {android.Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION);
        } else if (Util.isIntentAvailable(qnrAct, MediaStore.Audio.Media.RECORD_SOUND_ACTION, true)) {
            Intent recordAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            // AUDIO_REQUEST_CODE ties the returned result to the check in onResult.
            qnrAct.startActivityForResult(recordAudio, AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The recorded file is moved to this question's uri path, and the uri extension is changed
        // to match the recording first.
        if (requestCode == AUDIO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Resolves the content uri to a file path so the recording can be moved with
                // File.renameTo.
                String recordedAudioPath = getRealPathFromURI(data.getData());
                File f = new File(recordedAudioPath);
                updateUri(Util.getFileExtension(recordedAudioPath));
                // renameTo returns false when the move fails, and then neither the icon nor the
                // change notification is updated.
                if (f.renameTo(new File(Util.getUriPath(uri)))) {
                    loadImage();
                    onChange();
                }
            }
        }
    }

    protected void selectFromGallery() {
        // not supported
    }

    @Override
    protected void loadImage() {
        if (mediaFileExists()) {
            // Shows a fixed audio icon instead of a preview, and only once the media file exists.
            imageView.setImageResource(R.drawable.audio);
        }
    }

    @Override
    protected void viewRecording() {
        if (Util.isIntentAvailable(qnrAct, Intent.ACTION_VIEW, true)) {
            Intent watchAudio = new Intent(Intent.ACTION_VIEW);
            watchAudio.setDataAndType(uri, "audio/*");
            qnrAct.startActivity(watchAudio);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION: {
                // An empty grantResults array, e.g. from a cancelled request, is treated like a
                // denial and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    record();
                }
            }
        }
    }
}
