/*
 * Lets a respondent answer an image question by taking a photo or picking one from the gallery,
 * then stores it in the question's media file and shows it in the preview. The base-class buttons
 * call record or selectFromGallery. Each first asks for any missing permissions, and
 * onRequestPermissionsResult calls the same method again once the first result is granted. When
 * the camera or picker returns OK, onResult copies a picked image into the media file, scales it
 * with its orientation tag kept, reloads the preview and marks the answer changed. The uri field
 * set by updateUri names the file that every step reads and writes.
 */
package rux.bom.qtn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rux.app.QnrActivity;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.misc.Util;

public class ImageQtn extends MultimediaQtn 
    implements QnrActivity.ActivityResultListener, QnrActivity.PermissionRequestListener {

    /**
     * Request codes for ActivityCompat.requestPermissions, echoed back in
     * onRequestPermissionsResult.
     */
    final private int CAMERA_PERMISSION = 1;
    final private int FOLDER_PERMISSION = 2;

    public ImageQtn(QtnData data) {
    	super(data);    	
    }
    
    @Override
    protected String getQtnTag() {
    	return "image";
    }
    
    @Override
    protected void onAddAnswerGui() {

   		// Points uri at the question's JPEG media file before any button can be used, so the
   		// camera output, the gallery copy and loadImage all use the same file.
   		updateUri("JPEG");
   		
    	selectButn.setText(MLHelper.get("gallery"));
    	recordButn.setText(MLHelper.get("takePhoto"));
    	viewButn.setText(MLHelper.get("view"));
        // The view button stays hidden for images. A tap on the preview takes its place, because
        // the base class's touch handler checks only whether viewButn is enabled, not whether it
        // is visible.
        viewButn.setVisibility(View.GONE);

    	imageView.setAdjustViewBounds(true);  
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void record() {
        List<String> permissions = new ArrayList<>();
        // Only CAMERA is checked. If it is already granted, the list stays empty and the capture
        // intent starts at once.
        if (ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);

        if (permissions.size() > 0)
            ActivityCompat.requestPermissions(qnrAct, permissions.toArray(new String[permissions.size()]), CAMERA_PERMISSION);
        else {
            // When no app can take the capture intent, nothing is started and the tap has no
            // further effect here.
            if (Util.isIntentAvailable(qnrAct, MediaStore.ACTION_IMAGE_CAPTURE, true)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the photo straight into the media file
                // at uri, so onResult needs no copy step for IMAGE_REQUEST_CODE.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                qnrAct.startActivityForResult(cameraIntent, IMAGE_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void selectFromGallery() {
        List<String> permissions = new ArrayList<>();

        // The request is made only when neither read nor write access is granted. Holding either
        // one skips it and opens the picker directly.
        if (ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() > 0)
            ActivityCompat.requestPermissions(qnrAct, permissions.toArray(new String[permissions.size()]), FOLDER_PERMISSION);
        else {
            // The chosen item's content uri comes back as the data of the result Intent, which
            // prepareImage reads.
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            intent.setType("image/*");
            qnrAct.startActivityForResult(Intent.createChooser(intent, MLHelper.get("choosePhoto")), IMAGE_SELECT_CODE);
        }
    }

    /**
     * Deletes the contents first, recursing into subdirectories, and returns only the result of
     * deleting path itself. Failures of nested deletes are ignored. When listFiles returns null,
     * path is left in place and true is returned. A path that does not exist returns false from
     * the final delete.
     */
    public static boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            if(files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored, so the media file and the answer
        // stay as they were.
        if ((requestCode == IMAGE_REQUEST_CODE || requestCode == IMAGE_SELECT_CODE) && resultCode == Activity.RESULT_OK) {
            // Only a gallery pick needs copying into the media file, because the camera has
            // already written there.
            if(requestCode == IMAGE_SELECT_CODE)
                prepareImage(data);

            // scaleImage does not use its Intent argument; it works on whatever file uri names,
            // including a copy that prepareImage failed to make.
            scaleImage(data);
            loadImage();
            onChange();
        }
    }

    protected void prepareImage(Intent data) {

        // Target path is taken before the uri is refreshed
        String filePath = Util.getUriPath(uri);
        String realPath = null;

        try {
            // getImage reads uri after this refresh, while the direct copy below uses filePath,
            // which was taken before it.
            updateUri("JPEG");

            // Asks the content resolver for the DATA column of the picked item, which holds a file
            // system path when the provider exposes one. Only the first row is read.
            Cursor cursor = qnrAct.getContentResolver().query(data.getData(),
                    new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                realPath = cursor.getString(0);
                cursor.close();
            }

            // With a path, the file is copied directly. Without one, getImage streams the content
            // through the resolver instead.
            if (null != realPath) {
                Util.copyFile(new File(realPath), new File(filePath));
            } else {
                getImage(data.getData());
            }
        }catch (Exception ex){
            // Any failure shows a short message and sends analytics events with the exception text
            // and the returned intent. The method then returns normally, so onResult still scales
            // and loads whatever is at uri.
            Util.info(qnrAct, "There's an issue retrieving the image selected",realPath , Toast.LENGTH_SHORT);
            String userId = DeviceUserObject.getId(Global.deviceUser) + "";
            Global.sendFAScreenAsEvent(qnrAct,
                    "ImageQtnError", "ImageQtnError.prepareImageError", ex.toString() + ex.getMessage(), userId);
            if(data!=null)
                Global.sendFAScreenAsEvent(qnrAct,
                    "ImageQtnError", "ImageQtnError.prepareImageError", "data: " + data + " " + data.getDataString(), userId);
            
        }
    }

        /**
         * Copies the image behind imgUri into the file at uri. It opens the image through the
         * content resolver and falls back to a URL stream when the resolver returns null. On any
         * failure it reports an event, deletes the partial file and rethrows, so that
         * prepareImage's handler shows the message.
         */
        private void getImage(Uri imgUri) throws Exception {
        File copiedFile = new File(Util.getUriPath(uri));

        try {

            InputStream is = qnrAct.getContentResolver().openInputStream(imgUri);
            if (is == null) {
                is = new URL(imgUri.toString()).openStream();
            }

            // Both streams are closed, whether or not the copy succeeds.
            try (InputStream in = is; OutputStream os = new FileOutputStream(copiedFile)) {
                copyFile(in, os);
            }

        }catch (Exception e){
            String userId = DeviceUserObject.getId(Global.deviceUser) + "";
            Global.sendFAScreenAsEvent(qnrAct,
                    "ImageQtnError", "ImageQtnError.getImageError", e.toString(), userId);
            // No partial file is left to be scaled, and prepareImage reports the failure.
            copiedFile.delete();
            throw e;
        }
    }

    protected void scaleImage(Intent data) {

        // The question's format holds the target size as a decimal integer. A null or empty format
        // uses 900, so "" gives 900 and "1200" gives 1200.
        String sImageSize = getData().getFormat();
        int imageSize = 900;  // Default if no image size is given
        if (sImageSize != null && sImageSize.length() != 0) {
            imageSize = Integer.parseInt(sImageSize);
        }

    	String filePath = Util.getUriPath(uri);
    	// The scaled copy goes to tmp.JPEG in the same directory as the media file, then replaces
    	// it by delete and rename.
    	String tmpPath = Util.pathConc(Util.getFileDir(filePath), "tmp.JPEG");

        try {
            Util.scaleImage(filePath, tmpPath, imageSize);

            // Preserve the EXIF orientation tag so that when loading into ImageView,
            // the original image is correctly rotated in landscape or portrait.
            ExifInterface oldEI = new ExifInterface(filePath);
            String orientation = oldEI.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface newEI = new ExifInterface(tmpPath);
                newEI.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                newEI.saveAttributes();
            }

            File file = new File(filePath);
            file.delete();
            File tmp = new File(tmpPath);
            tmp.renameTo(file);
        }
        catch (Exception ex) {
        	Util.info(qnrAct, ex.getMessage(), filePath, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void loadImage() {
        // Without a file, the preview keeps its current image, such as the placeholder set by
        // bind.
        if (mediaFileExists()) {
            imageView.setImageURI(uri);
        }
    }	
  
    @Override
    protected void viewRecording() {
      if (Util.isIntentAvailable(qnrAct, Intent.ACTION_VIEW, true)) {
            Intent intent = new Intent(Intent.ACTION_VIEW); 
            // The uri built by updateUri is passed to an external viewer app.
            intent.setDataAndType(uri, "image/*");
            qnrAct.startActivity(intent); 
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Closing both streams is left to the
     * caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    @Override
    public boolean canOk(){
        // Needs both an unsaved change and an existing file. Since save clears modified, this
        // stays false until the next change.
        return modified && mediaFileExists();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A retry happens only when the first grant result is granted; for FOLDER_PERMISSION that
        // is READ_EXTERNAL_STORAGE, the first one requested. A denied or empty result does
        // nothing.
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    record();
                return;
            }

            case FOLDER_PERMISSION: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    selectFromGallery();
                return;
            }

        }
    }
}
