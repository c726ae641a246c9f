/*
 * Base for questions answered with one media file. It builds a button row (record, pick, view,
 * remove), a size label and a preview, and keeps them in step with whether the file at uri exists.
 * Subclasses set uri through updateUri and supply the media actions; the record and pick buttons
 * register this object as the activity result listener first. bind shows a stored answer and
 * fetches the attachment from the server when the local file is missing. save encodes the file as
 * Base64 into the answer, or clears the answer. maintainButns enables record and pick only when
 * there is no file, and view and remove only when there is one.
 */
package rux.bom.qtn;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import java.io.File;

import org.kobjects.base64.Base64;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public abstract class MultimediaQtn extends QtnGui 
  implements QnrActivity.ActivityResultListener,  QnrActivity.PermissionRequestListener {

  LinearLayout butnLayout;
  Button recordButn;
  Button viewButn;
  Button selectButn;
  Button deleteButn;
  Uri uri;

  LinearLayout imageLayout;
  ImageView imageView;
  TextView textView;

  /**
   * Request codes for startActivityForResult that subclasses compare in onResult. For example,
   * ImageQtn checks IMAGE_REQUEST_CODE for the camera and IMAGE_SELECT_CODE for the picker.
   */
  public static final int AUDIO_REQUEST_CODE = 1;
  public static final int IMAGE_REQUEST_CODE = 2;
  public static final int VIDEO_REQUEST_CODE = 3;
  public static final int QR_SCAN_REQUEST_CODE = 4;
  public final static int IMAGE_SELECT_CODE = 5;
  public static final int CAMERA_REQUEST = 1888;

  public MultimediaQtn(QtnData data) {
    super(data);
  }

  protected abstract void record();

  protected abstract void viewRecording();

  protected abstract void onAddAnswerGui();

  protected abstract void selectFromGallery();

  protected abstract String getQtnTag();

  @Override
  protected void addAnswerGui(LinearLayout ll) {
    // Widgets are built on the first call only. Later calls detach the existing button row from
    // its old parent so it can be added to ll again.
    if (!created) {
      butnLayout = new LinearLayout(qnrAct);
      butnLayout.setOrientation(LinearLayout.HORIZONTAL);
      butnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

      // Register the request code was selected for permissions
      qnrAct.setOnRequestPermissionsResultCallback(this);

      if (recordButn == null) {
        recordButn = new Button(ll.getContext());
        recordButn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            // The listener is set just before launching, so the activity result is routed to this
            // question.
            qnrAct.setActivityResultListener(MultimediaQtn.this);
            record();
          }
        });
      }
      butnLayout.addView(recordButn);

      if (selectButn == null) {
        selectButn = new Button(ll.getContext());
        selectButn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            qnrAct.setActivityResultListener(MultimediaQtn.this);
            selectFromGallery();
          }
        });
      }
      butnLayout.addView(selectButn);

      if (viewButn == null) {
        viewButn = new Button(ll.getContext());
        viewButn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            viewRecording();
          }
        });
      }
      butnLayout.addView(viewButn);

      if (deleteButn == null) {
        deleteButn = new Button(ll.getContext());
        deleteButn.setText(MLHelper.get("remove"));
        deleteButn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            deleteRecording();
          }
        });
      }
      butnLayout.addView(deleteButn);


      imageView = new AppCompatImageView(qnrAct) {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          // A touch acts as the view button only while viewButn is enabled, meaning a file exists.
          // Down shows an indeterminate background, up opens the viewer and restores black, and
          // cancel restores black without viewing.
          if (viewButn.isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              this.setBackgroundResource(android.R.drawable.progress_indeterminate_horizontal);
              return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
              viewRecording();
              this.setBackgroundColor(Color.BLACK);
              return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
              this.setBackgroundColor(Color.BLACK);
            }
          }
          return super.onTouchEvent(event);
        }
      };

      textView = new TextView(qnrAct);
      textView.setGravity(Gravity.CENTER);

      imageLayout = new LinearLayout(qnrAct);
      imageLayout.setOrientation(LinearLayout.VERTICAL);
      imageLayout.setGravity(Gravity.CENTER);
      // Converts an integer resource from dp to pixels for the square preview; for example, 200 dp
      // at density 2.0 gives 400 px.
      int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              ll.getResources().getInteger(R.integer.IMAGEQTN_DIMEN), ll.getResources().getDisplayMetrics());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      imageLayout.addView(imageView, params);

      created = true;

      // This styling applies only when the active client matches that constant, and viewButn is
      // not restyled.
      if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
        LinearLayout.LayoutParams p  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 0, 10, 0);

        recordButn.setBackgroundResource(R.drawable.survey_button);
        recordButn.setTextColor(Color.parseColor("#B20E10"));
        recordButn.setLayoutParams(p);
        recordButn.setPadding(10, 0, 10, 0);

        selectButn.setBackgroundResource(R.drawable.survey_button);
        selectButn.setTextColor(Color.parseColor("#B20E10"));
        selectButn.setLayoutParams(p);
        selectButn.setPadding(10, 0, 10, 0);

        deleteButn.setBackgroundResource(R.drawable.survey_button);
        deleteButn.setTextColor(Color.parseColor("#B20E10"));
        deleteButn.setLayoutParams(p);
        deleteButn.setPadding(10, 0, 10, 0);
      }
    }
    else
      removeParentViews(butnLayout);

    ll.addView(butnLayout);

    // Add textView below buttons
    ll.addView(textView);

    // The outer layout uses fixed 600 by 600 pixel params, separate from the dp-based size of
    // imageView inside it.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600, 600);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    ll.addView(imageLayout, params);

    // Subclass labels are set once the buttons exist. Button states and the label colour are
    // refreshed after that.
    onAddAnswerGui();
    maintainButns();
    maintainTextViews();
  }

  protected void deleteRecording() {
    // Removes the local file, asks the server to delete the attachment and clears the answer. The
    // attachment id is parsed from the current answer string, so the answer must be cleared only
    // after that call.
    File file = new File(Util.getUriPath(uri));
    file.delete();

    // Delete from the server if available
    WSHelper.deleteQtnAttachment(qnrAct, getAnswerIdPart());

    data.setAnswer("string", null);

    imageView.setImageResource(Global.useNewUserInterface() ? R.drawable.ic_gallery
            : R.drawable.placeholder180);

    // Reflects whether the file exists, which normally gives false right after the delete.
    setAnswered(mediaFileExists());

    onChange();
  }
  
  protected boolean mediaFileExists(){
	  Log.d("mediaFileExists", uri.getPath() + String.valueOf((new File(Util.getUriPath(uri))).exists()));
	  // False when uri is null or when no file exists at the path Util derives from it.
	  return (uri != null && (new File(Util.getUriPath(uri))).exists());
  }

  public void maintainButns() {
    boolean mediaFileExists = mediaFileExists();

    // Disable button if there is an existing file
    if (getData().getDisableUpload()) {
      // When uploads are disabled, the pick button is hidden entirely instead of being disabled.
      selectButn.setVisibility(View.GONE);
    } else {
      selectButn.setVisibility(View.VISIBLE);
      selectButn.setEnabled(!mediaFileExists);
    }

    recordButn.setEnabled(!mediaFileExists);
    viewButn.setEnabled(mediaFileExists);
    deleteButn.setEnabled(mediaFileExists);
    if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
      if (!mediaFileExists)
        deleteButn.setAlpha(.4f);
      else
        deleteButn.setAlpha(1f);
    }

    // Shows the file size, for example "2048 bytes", or an empty label when there is no file.
    textView.setText( mediaFileExists? new File(Util.getUriPath(uri)).length() + " bytes" : "");

    setAnswered(mediaFileExists());
    // Calls the base onChange directly, because this class's override would call maintainButns
    // again and recurse.
    super.onChange();
  }

  @Override
  protected boolean onChange() {
    // The buttons are refreshed only when the base class reports that the change was taken.
    if (super.onChange()) {
      maintainButns();
      return true;
    }
    return false;
  }

  @Override
  public void bind() {

    // A non-null answer means a file is expected. A download is tried only when the local copy is
    // missing.
    if (!data.getAnswer().isNull()) {
      if (!mediaFileExists()){

        // Attempt to extract file from server
        String fileName = WSHelper.extractQtnAttachment(qnrAct, getAnswerIdPart());

        if ( fileName != null && fileName.length() > 0 ) {
          // Downloads into the local path behind uri. A null or empty file name from the server
          // skips the download.
          WSHelper.downloadFile(qnrAct, Util.getUriPath(uri), fileName );
        }
      }

      // Load image to imageview downloaded from server
      loadImage();

    } else {
      // With no answer, the preview shows a placeholder. The decoded bitmap is used only by the
      // older interface.
      Bitmap image = BitmapFactory
              .decodeResource(qnrAct.getResources(), R.drawable.placeholder180);

      if (Global.useNewUserInterface()) {
        imageView.setImageResource(R.drawable.ic_gallery);
      }else
        imageView.setImageBitmap(image);
    }
    maintainButns();
  }

  protected abstract void loadImage();

  @Override
  public boolean save() {
    if (modified) {
      // The answer stays answered only while the file exists. If reading the file throws, the
      // answer is left unchanged, yet modified is still cleared and true is returned. Base64 turns
      // every 3 bytes into 4 characters.
      boolean mediaFileExists= mediaFileExists();
      setAnswered(mediaFileExists);


      if(mediaFileExists){
        byte[] bin = null;
        try {
          bin = Util.readBinFile(new File(Util.getUriPath(uri)));
          String encodedData = Base64.encode(bin);
          data.setAnswer("string", encodedData);
        } catch (Exception e) {
         e.printStackTrace();
        }
      } else
    	  data.setAnswer("string", null);

      
      modified = false;
      return true;
    }
    return false;
  }

  /**
   * Reads the DATA column of the first row for contentUri, a file system path when the provider
   * has one.
   */
  protected String getRealPathFromURI(Uri contentUri) {

    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = qnrAct.managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  /**
   * The file comes from Util.getQtnMediaFile for the question name and type FType. On API 21 and
   * later, uri is a FileProvider content uri under the fixed authority, which external camera and
   * viewer apps can reach; earlier versions use a plain file uri.
   */
  protected void updateUri(String FType) {

    // The use of the file provider creates a shared context on which external apps can access
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      uri = FileProvider.getUriForFile(
              qnrAct.getApplicationContext(),
              "kodo.app.mcdhk.provider",
              Util.getQtnMediaFile(qnrAct.getApplicationContext(), data.getName(), FType));
    }else
      uri = Uri.fromFile(Util.getQtnMediaFile(qnrAct.getApplicationContext(), data.getName(), FType));
  }

  /*
   * Get the serverId for this media attachment from the answer object
   */
  protected long getAnswerIdPart() {
    // The answer is read as "<id>_<rest>": "1234_JPEG" gives 1234. With no '_', or with '_' first,
    // the id is 0.
    long id = 0;

    String answer = data.getAnswer().getStringVal();
    int idx = answer.indexOf('_');
    if (idx > 0) {
      id = Long.parseLong(answer.substring(0,idx));
    }

    return id;

  }

  protected String getAnswerExtPart() {
    String extension = null;
    String answer = data.getAnswer().getStringVal();
    // "1234_JPEG" gives "JPEG". With no '_' after the first character, the result is null.
    int idx = answer.indexOf('_');
    if (idx > 0) {
      extension = answer.substring(idx+1);
    }
    return extension;
  }

   /*
    * Create the filename used sent to server to retrieve attachment
    */
  protected String getServerSideFilePath() {

    // For example, survey id 7 and media file name q1.JPEG give "rux/data/upload/7_q1.JPEG".
    return "rux/data/upload/" + Global.pendingSurvey.getQnrData().getId() + "_" + Util.getFileName(Util.getUriPath(uri));

  }

  protected void maintainTextViews() {

    // Label colour depends on the customer version: "21", "26" and "27" give white, "24" also
    // gives white through the blue path, and any other value gives black.
    if (Global.custVersion == "21" || Global.custVersion == "26" || Global.custVersion == "27") {
      setRedBackgroundTextColor();
    } else if (Global.custVersion == "24") {
      setBlueBackgroundTextColor();
    } else {
      setDefaultTextColor();
    }
  }
  protected void setDefaultTextColor() {
    textView.setTextColor(Color.BLACK);
  }
  protected void setRedBackgroundTextColor() {
    textView.setTextColor(Color.WHITE);
  }

  protected void setBlueBackgroundTextColor() {
    // Blue backgrounds reuse the white text colour chosen for red ones.
    setRedBackgroundTextColor();
  }
}
