/*
 * Runs one SOAP 1.1 call over HTTPS through ksoap2 inside an Android AsyncTask. A constructor
 * builds the task with two named string arguments, and setUploadData can add a Base64 "data"
 * argument before execute starts it. The reply text goes to onExecute on the UI thread, or a
 * caller can block on waitForResult. Any failure is turned by composeError into an XML response
 * carrying an error attribute and the call id taken from a methodCall request. validateResult
 * turns such a response into a WSException.
 */
package rux.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import rux.app.R;
import rux.app.utils.Logger;
import rux.app.utils.UIUtils;

public class WSAsyncTask {

	 public static final String NAMESPACE = "http://jag";
	public static final String SERVICE_URL = "http://service.example/JAGWS/services/JavaGramService";
    public static final String FILE_URL = "/JAGWS/services/JavaGramService";
    public static final String AUTHENTICATE = "authenticate";
    public static final String METHOD_CALL = "methodCall";
    public static final String DOWNLOAD_FILE = "downloadFile";
    public static final String UPLOAD_FILE = "uploadFile";
    /**
     * Created by either constructor and started by execute.
     */
    protected AsyncTask<String, Integer, String> task = null;
    String method = null;
    /**
     * Digits from the request's id attribute, echoed in error responses; null when none were
     * found.
     */
    String callId = null;
    /**
     * Read inside doInBackground, so it must be set before execute.
     */
    String uploadData = null;
    /**
     * Milliseconds, passed to the transport as its timeout.
     */
    public static final int TIMEOUT = 30000;
    private ProgressDialog dialog;

    // shows a progress dialog while the call runs when an activity is given
	public WSAsyncTask(Activity activity, final String method, final String arg1Name, final String arg1Value, final String arg2Name, final String arg2Value){
        // The dialog is dismissed only after onExecute has run.
        this.method = method;
        if (activity != null) {
        	LayoutInflater myInflate = LayoutInflater.from(activity);
			View layout = myInflate.inflate(
					R.layout.dialog_progress, null);
			dialog = ProgressDialog.show(activity, "", "", true);
			dialog.setView(layout);
        }
		// Only methodCall requests carry an id, read from the second argument's text.
		if (METHOD_CALL.equals(method)) {
			extractCallId(arg2Value);
		}
        task = new AsyncTask<String, Integer, String>(){
				@Override
				protected String doInBackground(final String ... args) {
					try {
						HttpsTransportSE ht = new HttpsTransportSE("service.example",443, FILE_URL, TIMEOUT);
						final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
						final SoapObject soapReq = new SoapObject(NAMESPACE, method);
						PropertyInfo pi = new PropertyInfo();
						pi.setName(arg1Name);
						pi.setValue(arg1Value);
						pi.setType(String.class);
						soapReq.addProperty(pi);
						PropertyInfo pi2 = new PropertyInfo();
						pi2.setName(arg2Name);
						pi2.setValue(arg2Value);
						pi2.setType(String.class);
						soapReq.addProperty(pi2);
						// The data property is added as the third argument only after
						// setUploadData.
						if (uploadData != null) {
							PropertyInfo dataInfo = new PropertyInfo();
							dataInfo.setName("data");
							dataInfo.setValue(uploadData);
							dataInfo.setType(String.class);
							soapReq.addProperty(dataInfo);
						}
						soapEnvelope.setOutputSoapObject(soapReq);
						ht.call("", soapEnvelope);
						// A reply that is not a SoapPrimitive throws ClassCastException, which
						// becomes error XML below.
						return ((SoapPrimitive)soapEnvelope.getResponse()).toString();
					} catch ( Exception e) {
						// Errors are never thrown to the caller; they come back as error XML in
						// the result.
						return composeError(e);
					}
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
					onProgress( values[0]);
				}
				@Override
				protected void onPostExecute(String result) {
					onExecute(result);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};
    }
	
		/**
		 * Works like the other constructor, but shows no dialog and logs the exception before
		 * composing the error.
		 */
		public WSAsyncTask(final String method, final String arg1Name, final String arg1Value, final String arg2Name, final String arg2Value) {
	        this.method = method;
			if (METHOD_CALL.equals(method)) {
				extractCallId(arg2Value);
			}
	        task = new AsyncTask<String, Integer, String>(){
				@Override
				protected String doInBackground(final String ... args) {
					try {
						HttpsTransportSE ht = new HttpsTransportSE("service.example",443,FILE_URL, TIMEOUT);
						final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
						final SoapObject soapReq = new SoapObject(NAMESPACE, method);
						PropertyInfo pi = new PropertyInfo();
						pi.setName(arg1Name);
						pi.setValue(arg1Value);
						pi.setType(String.class);
						soapReq.addProperty(pi);
						PropertyInfo pi2 = new PropertyInfo();
						pi2.setName(arg2Name);
						pi2.setValue(arg2Value);
						pi2.setType(String.class);
						soapReq.addProperty(pi2);
						if (uploadData != null) {
							PropertyInfo dataInfo = new PropertyInfo();
							dataInfo.setName("data");
							dataInfo.setValue(uploadData);
							dataInfo.setType(String.class);
							soapReq.addProperty(dataInfo);
						}
						soapEnvelope.setOutputSoapObject(soapReq);
						ht.call("", soapEnvelope);
						return ((SoapPrimitive)soapEnvelope.getResponse()).toString();
					} catch ( Exception e) {
						Logger.e("WSAsyncTask","", e);						
						return composeError(e);
					}
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
					onProgress( values[0]);
				}
				@Override
				protected void onPostExecute(String result) {
					onExecute(result);
				}
			};
   }
		
    public void setUploadData(byte[] data) {
    	uploadData = Base64.encode(data);
    }

    public AsyncTask getTask() {
        return task;
    }
    /**
     * On versions after Honeycomb the thread pool executor lets several calls run at once; earlier
     * versions use the default execute.
     */
    public void execute() {
    	if (UIUtils.isAfterVersion(Build.VERSION_CODES.HONEYCOMB)) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, method);
    	} else {
            task.execute(method);
    	}
    }
    /**
     * AsyncTask.get blocks the calling thread until doInBackground ends; interruption or
     * cancellation becomes error XML.
     */
    public String waitForResult() {
    	try {
    		return task.get();
    	} catch (Exception e) {
    		return composeError(e);
    	}
    }
    public String waitForValidatedResult() throws WSException {
    	return validateResult(waitForResult());
    }
    /**
     * The error attribute must begin within 30 characters after "<response", and the message runs
     * to the last "\"/>". For example, <response id="7" error="boom"/> throws WSException("boom").
     * Entities such as &amp; stay escaped in the message.
     */
    public String validateResult(String result) throws WSException {
		int start = result.indexOf("<response");
    	if (start >=0) {
	       	int startErr =  result.indexOf("error=\"", start);
	       	if (startErr > 0 && startErr < start+30) {
	       		int endXml = result.lastIndexOf("\"/>");
	       		if (endXml > startErr) {
	       			throw new WSException(result.substring(startErr+7, endXml));
	       		}
	       	}
    	}
       	return result;
    }

    /**
     * A hook for subclasses, called on the UI thread with the first progress value; it does
     * nothing by default.
     */
    protected void onProgress( int progress) {

    }

    /**
     * A hook for subclasses that receives the reply or error XML on the UI thread.
     */
    protected void onExecute( Object result) {

    }


    /**
     * Finds "id=" after "<request", skips characters that are not digits, such as the quote, and
     * keeps the run of digits: <request id="42"> gives "42". Without digits callId stays null.
     */
    protected void extractCallId(String call) {
    	this.callId = null;
		int reqStart = call.indexOf("<request");
		if (reqStart>=0) {
	       	int idStart =  call.indexOf("id=", reqStart);
	       	if (idStart > 0) {
	       		idStart+=3;
	       		int i =idStart;
	       		int len = call.length();
	       		while (i < len) {
		       		char ch = call.charAt(i);
		       		if (Character.isDigit(ch)) {
		       			break;
		       		}
		       		i++;
	       		}
	       		int j = i;
	       		while (j < len && Character.isDigit(call.charAt(j))) {
	       			j++;
	       		}
	       		if (j > i) {
	       			callId = call.substring(i, j);
	       		}
	       	}
		}
    }

    /**
     * Uses id "0" when no call id is known, and the exception class name when there is no message;
     * &, < and double quotes are escaped so the attribute stays well formed.
     */
    protected String composeError(Exception e) {
    	String id = callId == null? "0" : callId;
    	String exc = e.getMessage();
    	if (exc == null || exc.length() == 0) {
    		exc = e.getClass().getName();
    	}
    	exc = exc.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    	return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response id=\""+id+"\" error=\""+exc+"\"/>";
    }
}
