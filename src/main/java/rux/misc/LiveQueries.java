/*
 * Keeps four in-memory lists of reward and questionnaire documents in step with the local
 * Couchbase Lite database. startLiveQuery launches a background task, guarded by a flag, that
 * defines four map views under the "kodo" prefix, wraps each in a live query and starts it. Each
 * live query's change listener turns every result row into a RewardDocument or QnrDocument, builds
 * a fresh list and swaps it into the matching public static field, which other code reads. The
 * four start methods run in sequence, so an exception in one leaves the later queries unstarted.
 */
package rux.misc;

import android.os.AsyncTask;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rux.app.Application;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;

public class LiveQueries {

    /**
     * Each list is replaced wholesale on every change event, and the old list is cleared first, so
     * a caller still holding the previous reference sees it become empty rather than stale.
     */
    public static List<RewardDocument> allRewards = new ArrayList<>();
    public static List<QnrDocument> allSubmittedSurveys = new ArrayList<>();
    public static List<RewardDocument> activeRewards = new ArrayList<>();
    public static List<QnrDocument> allSurveys = new ArrayList<>();

    /**
     * Stored in static fields so the running live queries stay referenced after the start methods
     * return.
     */
    public static LiveQuery rewardLiveQuery;
    public static LiveQuery submittedSurveyLiveQuery;
    public static LiveQuery activeRewardLiveQuery;
    public static LiveQuery allSurveyLiveQuery;

    /**
     * Set before the task is launched, so a later call does nothing even if the first run failed
     * to start some queries.
     */
    public static boolean liveQueries_Once = false;

    public static void startLiveQuery(final Application context) {
        if (!liveQueries_Once) {
            liveQueries_Once = true;
            new liveQueryThread().execute(context);
        }
    }

    public static void startRewardLiveQuery(final Application context) {

        // Combined with the prefix below, this gives the view name "kodo/allRewardView"; getView
        // creates the view on first use.
        final String viewName = "allRewardView";

        //get view
        View view = context.getDatabase().getView(String.format("%s/%s", "kodo", viewName));
        Mapper map = new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                // Emits every document that has a qnrDocId, keyed by that id with the whole
                // document as value; documents without it never reach the reward list.
                Object qnrDocId = document.get("qnrDocId");
                if (qnrDocId != null)
                    emitter.emit(qnrDocId, document);
            }
        };
        // The version string tells Couchbase Lite when to rebuild the index; if this map logic
        // changes while "1.0" stays the same, rows already indexed keep the old output.
        view.setMap(map, "1.0");
        Query mQuery = view.createQuery();
        rewardLiveQuery = mQuery.toLiveQuery();
        rewardLiveQuery.addChangeListener(new LiveQuery.ChangeListener() {
            @Override
            public void changed(LiveQuery.ChangeEvent event) {
                List<RewardDocument> tempRewardArr = new ArrayList<>();
                Iterator<QueryRow> rows = event.getRows();
                while (rows.hasNext()) {
                    QueryRow row = rows.next();
                    // getDocument loads the full document for the row, so the value emitted by the
                    // map is not used here.
                    tempRewardArr.add(new RewardDocument(row.getDocument() ));
                }
                LiveQueries.allRewards.clear();
                LiveQueries.allRewards = tempRewardArr;
            }
        });
        rewardLiveQuery.start();
    }

    public static void startSubmittedSurveyQuery(final Application context) {
        final String viewName = "allSubmittedSurveyView";

        //get view
        View view = context.getDatabase().getView(String.format("%s/%s", "kodo", viewName));
        Mapper map = new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {

                Object submittedDate = document.get("submittedDate");
                Object qnrDocId = document.get("qnrDocId");
                Object qnrId = document.get("qnrId");
                Object status = document.get("status");
                // Two kinds of document count as submitted: one with a submittedDate, no qnrDocId
                // and an empty-string qnrId, or one with a non-empty qnrId and status "submitted".
                // For example {qnrId: "", submittedDate: x} matches the first branch, while
                // {qnrId: "", status: "submitted"} matches neither. The whole document map is used
                // as the key.
                if((submittedDate != null && qnrDocId == null && "".equals(qnrId)) || (status != null && qnrId != null && !"".equals(qnrId) && status.equals("submitted")))
                    emitter.emit(document, document);
            }
        };
        view.setMap(map, "1.0");
        Query mQuery = view.createQuery();
        submittedSurveyLiveQuery = mQuery.toLiveQuery();
        submittedSurveyLiveQuery.addChangeListener(new LiveQuery.ChangeListener() {
            @Override
            public void changed(LiveQuery.ChangeEvent event) {
                List<QnrDocument> result = new ArrayList<>();

                Iterator<QueryRow> rows = event.getRows();
                while (rows.hasNext()) {
                    QueryRow row = rows.next();
                    result.add(new QnrDocument(row.getDocument() ));
                }

                // Sorts ascending by submitted date with undated entries last: with r1 undated and
                // r2 dated, the fallback gives 1 - 0 = 1, so r1 goes after r2; two undated entries
                // give 0 and keep their order, since Collections.sort is stable.
                Collections.sort(result, new Comparator<QnrDocument>() {
                    public int compare(QnrDocument r1, QnrDocument r2) {
                        if (r1.getSubmittedDate() != null && r2.getSubmittedDate() != null)
                            return r1.getSubmittedDate().compareTo(r2.getSubmittedDate());
                        else
                            return (r1.getSubmittedDate() == null ? 1 : 0) - (r2.getSubmittedDate() == null ? 1 : 0);
                    }
                });

                LiveQueries.allSubmittedSurveys.clear();
                LiveQueries.allSubmittedSurveys = result;
            }
        });
        submittedSurveyLiveQuery.start();
    }

    public static void startActiveRewardQuery(final Application context) {
        final String viewName = "activeRewardView";

        //get view
        View view = context.getDatabase().getView(String.format("%s/%s", "kodo", viewName));
        Mapper map = new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object qnrDocId = document.get("qnrDocId");
                if (qnrDocId != null)
                    emitter.emit(qnrDocId, null);
            }
        };
        view.setMap(map, "1.0");
        Query mQuery = view.createQuery();
        activeRewardLiveQuery = mQuery.toLiveQuery();
        activeRewardLiveQuery.addChangeListener(new LiveQuery.ChangeListener() {
            @Override
            public void changed(LiveQuery.ChangeEvent event) {
                List<RewardDocument> activeRewardArr = new ArrayList<>();
                Iterator<QueryRow> rows = event.getRows();
                while (rows.hasNext()) {
                    QueryRow row = rows.next();
                    Document doc = row.getDocument();
                    RewardDocument mRewardDocument = new RewardDocument(doc );
                    // If reading the conflicts throws, the row is skipped and the reward does not
                    // appear as active.
                    try {
                        // getConflictingRevisions includes the current revision, so a size above
                        // one means the document is in conflict; such an unredeemed reward is
                        // flagged redeemed on the in-memory object and left out of the active
                        // list, as are rewards already redeemed.
                        if (doc.getConflictingRevisions().size() > 1 && !mRewardDocument.getRedeemed()){
                            // a conflicting reward is marked as redeemed
                            mRewardDocument.setRedeemed(true);
                        }
                        else {
                            if (!mRewardDocument.getRedeemed())
                                activeRewardArr.add(mRewardDocument);
                        }
                    } catch (CouchbaseLiteException e) {}
                }
                LiveQueries.activeRewards.clear();
                LiveQueries.activeRewards = activeRewardArr;
            }
        });
        activeRewardLiveQuery.start();
    }

    public static void startAllSurveyQuery(final Application context) {
        final String viewName = "allSurveyView";

        //get view
        View view = context.getDatabase().getView(String.format("%s/%s", "kodo", viewName));
        Mapper map = new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object qnrId = document.get("qnrId");
                Object submittedDate = document.get("submittedDate");
                // A looser filter than the submitted view: any non-null qnrId, including an empty
                // one, qualifies as long as a submittedDate is present.
                if(qnrId != null && submittedDate != null)
                    emitter.emit(document, document);
            }
        };
        view.setMap(map, "1.0");
        Query mQuery = view.createQuery();
        allSurveyLiveQuery = mQuery.toLiveQuery();
        allSurveyLiveQuery.addChangeListener(new LiveQuery.ChangeListener() {
            @Override
            public void changed(LiveQuery.ChangeEvent event) {
                List<QnrDocument> allSurveyArr = new ArrayList<>();
                Iterator<QueryRow> rows = event.getRows();
                while (rows.hasNext()) {
                    QueryRow row = rows.next();
                    allSurveyArr.add(new QnrDocument(row.getDocument() ));
                }
                LiveQueries.allSurveys.clear();
                LiveQueries.allSurveys = allSurveyArr;
            }
        });
        allSurveyLiveQuery.start();
    }

    /**
     * Runs the four start methods off the main thread; params[0] must be the Application passed to
     * execute, and the String[] result is always null.
     */
    private static class liveQueryThread extends AsyncTask<Application, Void, String[]> {

        @Override
        protected String[] doInBackground(Application... params) {
            try {
                LiveQueries.startRewardLiveQuery(params[0]);
                LiveQueries.startSubmittedSurveyQuery(params[0]);
                LiveQueries.startActiveRewardQuery(params[0]);
                LiveQueries.startAllSurveyQuery(params[0]);
            } catch (Exception e) {
                Log.d("REPLICATION", "Exception caught in liveQueryThread : " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
        }
    }
}
