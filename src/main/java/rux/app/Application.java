/*
 * Sets up app-wide state at startup and owns the local Couchbase Lite database and its two-way
 * sync with a remote gateway. initDatabase opens the database, installs a TLS client built from
 * bundled CA certificates and then calls startSync. startSync authenticates as the user id stored
 * in shared preferences and starts one-shot pull and push replications, whose change events come
 * back to changed. The static mPrefs set in onCreate is read by the database methods, so they
 * cannot run before onCreate. A stored sync address that differs from the built-in one wipes the
 * local database and the stored user.
 */
package rux.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import rux.bom.DeviceUserObject;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.LiveQueries;
import rux.misc.OneSignalAppSpecific;
import rux.misc.Util;
import rux.ws.WSHelper;

public class Application extends android.app.Application implements Replication.ChangeListener
{

    public static final String DATABASE_NAME = "kodo";
    public static SharedPreferences mPrefs;

    public Context context;
    public Database database;
    public Application application;

    private Manager manager;
    private KeyStore trustStore;
    /**
     * Both replications are assigned together in startReplications and stay null until a user id
     * is stored; restartReplications and restartSync use this to detect a sync that never started.
     */
    private Replication pullReplication;
    private Replication pushReplication;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can be loaded before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        application = this;

        OneSignalAppSpecific.init(Application.this);

        Util.getFavouriteSitesFromMem(context);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void rebuildDatabase()
    {
        Long cbUser = getCBUserFromMem();

        if (Global.deviceUser != null) {
            // The new id is saved and the database deleted and rebuilt only when the signed-in
            // device user differs from the stored one. Any failure in the rebuild is silently
            // dropped, with the new id already saved.
            if (DeviceUserObject.getId(Global.deviceUser) != cbUser) {

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putLong(Global.CB_USER_STR, DeviceUserObject.getId(Global.deviceUser));
                editor.commit();

                if (database != null) {
                    try {
                        database.delete();

                        initDatabase();

                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void resetCouchbase()
    {
        Global.CB_READY = false;
        Global.CB_REINITIALISED = false;
        Global.deviceUser = null;

        try{

            if (database != null) {
                database.delete();
            }
            initDatabase();

        }catch (Exception e){ }

    }

    protected void initDatabase() throws Exception
    {
        Log.d("REPLICATION", "initDatabase https://sync.example:4984/kodolive");

        manager = new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);

        // An empty or different stored sync URL means the local database is stale
        String curUrl = mPrefs.getString(Global.KODO_SYNC_URL, "");
        // The new address is not saved here; getCBUserFromMem, called from startSync, saves it, so
        // the wipe happens once per address change.
        if (curUrl.equals("") || !curUrl.equals("https://sync.example:4984/kodolive")) {
            manager.getDatabase(DATABASE_NAME).delete();
        }

        // The database must be assigned before setCertificate, which reads its persistent cookie
        // store.
        database = manager.getDatabase(DATABASE_NAME);

        Log.d("REPLICATION", "setting certificate");
        setCertificate();

        startSync();
    }

    private void setCertificate() throws Exception
    {
        // Initialize the Trust Manager
        AssetManager assetManager = getAssets();
        // The ca certs are stored as files in the assets folder.
        InputStream rootStream = assetManager.open("GeoTrust_Global_CA.pem");
        InputStream intermediateStream = assetManager.open("IntermediateCA.cer");

        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        InputStream rootInput = new BufferedInputStream(rootStream);
        InputStream intermediateInput = new BufferedInputStream(intermediateStream);
        Certificate ca;
        Certificate ca2;
        try {

            ca = certificateFactory.generateCertificate(rootInput);
            ca2 = certificateFactory.generateCertificate(intermediateInput);

        } finally {
            rootInput.close();
            intermediateInput.close();
        }
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore holding only the two bundled certificates,
        // so the trust manager built from it trusts chains ending in them rather than the
        // platform's default set.
        keystore.load(null, null);

        // Add the ca's to the KeyStore
        // Give ca's different names if you have more than one else they will overwrite each other
        keystore.setCertificateEntry("ca", ca);
        keystore.setCertificateEntry("ca2", ca2);

        // Create a TrustManager that trusts the ca's in the KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keystore);

        // Create an SSLContext that uses the TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        CouchbaseLiteHttpClientFactory cblhttpClientFactory = new
                CouchbaseLiteHttpClientFactory(database.getPersistentCookieStore());

        cblhttpClientFactory.setSSLSocketFactory(sslContext.getSocketFactory());

        // Set as the manager's default so that replications created later in startReplications use
        // this TLS context and the database's cookies.
        manager.setDefaultHttpClientFactory(cblhttpClientFactory);
    }

    private void startSync()
    {
        URL syncUrl;
        try {
            syncUrl = new URL("https://sync.example:4984/kodolive");
        }
        catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        String userIdStr = "";
        Long thisUser = getCBUserFromMem();
        // Zero is what getCBUserFromMem returns when no user id is stored, so no replication
        // starts until one is saved; otherwise the user name is user_ followed by the id, e.g.
        // user_42 for id 42.
        if (thisUser == 0){
            return;
        }

        userIdStr = "user_" + thisUser;

        Authenticator basicAuthenticator = new BasicAuthenticator(userIdStr, GlobalSpecific.CB_PASS);
        Log.d("REPLICATION", "Start CB sync");

        // When the database is missing, initDatabase opens it and calls startSync again, which
        // then takes the replication branch; if initDatabase throws, only a log line is written
        // and nothing syncs.
        if (database == null) {
            try{
                initDatabase();
            }
            catch (Exception e){
                Log.e("REPLICATION", "Exception : " + e.getMessage());
            }
        }else {
            startReplications(syncUrl, basicAuthenticator);
        }
    }


    private void startReplications(URL syncUrl, Authenticator basicAuthenticator)
    {
        Replication pull = database.createPullReplication(syncUrl);
        // Non-continuous, so each replication runs one round and stops; restartReplications and
        // restartSync start further rounds.
        pull.setContinuous(false);
        pull.setAuthenticator(basicAuthenticator);
        pull.start();
        pull.addChangeListener(this);
        pullReplication = pull;

        Replication push = database.createPushReplication(syncUrl);
        push.setContinuous(false);
        push.setAuthenticator(basicAuthenticator);
        push.start();
        push.addChangeListener(this);
        pushReplication = push;

        LiveQueries.startLiveQuery(this);
    }

    private void restartSync()
    {
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                // The connectivity check runs on a background thread, and its result arrives in
                // onPostExecute on the main thread.
                return WSHelper.isNotConnected(Application.this.getApplicationContext());
            }

            @Override
            protected void onPostExecute(Boolean isNotConnected) {

                // A missing replication or no connection leads to a full startSync, which rebuilds
                // both replications. Otherwise the existing pair is restarted, and any exception
                // there also leads to startSync.
                if (pullReplication == null || pushReplication == null || isNotConnected) {
                    startSync();
                }
                else {

                    try{
                        pullReplication.restart();
                        pushReplication.restart();
                    }
                    catch(Exception e){
                        startSync();
                    }
                }
            }
        }.execute();
    }

    public void restartReplications()
    {
        // A restart is scheduled when sync never started or when neither replication is active; if
        // either one is active, nothing happens. pushReplication needs no null check because both
        // are assigned together.
        if (pullReplication == null
                || (pullReplication.getStatus() != Replication.ReplicationStatus.REPLICATION_ACTIVE
                && pushReplication.getStatus() != Replication.ReplicationStatus.REPLICATION_ACTIVE)) {


            Global.CB_REINITIALISED = true;
            Log.d("REPLICATION", "Commence restart replications via Application");
            restartSync();
        }
    }

    public void changed(Replication.ChangeEvent event)
    {
        Replication replication = event.getSource();

        if (!replication.isRunning()) {
            String msg = String.format("Replicator %s not running", replication);
        } else {
            // Progress is logged as completed over total changes, for example "Replicator
            // processed 3 / 10", followed by the database's total data size.
            int processed = replication.getCompletedChangesCount();
            int total = replication.getChangesCount();
            String msg = String.format("Replicator processed %d / %d", processed, total)
                    + " with total database size " + database.totalDataSize();
            Log.d("REPLICATION", msg);

        }

        // An idle replication means a round finished. While the live-queries flag is still false,
        // Util.isCBReady is called with null, so each idle event from either replication repeats
        // the call until that flag changes.
        if (replication.getStatus().equals(Replication.ReplicationStatus.REPLICATION_IDLE) && LiveQueries.liveQueries_Once == false) {

            Util.isCBReady(null);
        }

        if (event.getError() != null) {
            Log.d("REPLICATION", "Error : " + event.getError().toString());
        }
    }

    public Database getDatabase()
    {
        return database;
    }

    protected void removeFromSharedPref(String pref)
    {
        SharedPreferences pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref_.edit();

        edit.remove(pref);
        edit.apply();
    }

    public long getCBUserFromMem()
    {
        // An empty or different stored sync URL invalidates the stored user
        String curUrl = mPrefs.getString(Global.KODO_SYNC_URL, "");
        // On the first run, or after the built-in sync address changes, the new address is saved
        // and the stored user id is removed. The call then returns 0, and startSync stops until a
        // user id is saved again.
        if (curUrl.equals("") || !curUrl.equals("https://sync.example:4984/kodolive")) {

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(Global.KODO_SYNC_URL, "https://sync.example:4984/kodolive");
            editor.commit();

            removeFromSharedPref(Global.CB_USER_STR);
        }

        return mPrefs.getLong(Global.CB_USER_STR, 0);
    }
}
