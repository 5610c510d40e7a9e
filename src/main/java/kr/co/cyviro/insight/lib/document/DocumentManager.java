/*
 * Keeps documents (JSON objects whose session section carries device, visit-count, profile and
 * attribution fields) as files named <id>.CyviRo in the app's cyviro directory, and posts them to
 * the configured server. The id list documentNames is mirrored to DocumentDB under
 * "DocumentTarget" and works as a FIFO: createDocument appends the current document, and
 * sendDocument reads the oldest one at index 0. On its first attempt sendDocument drains the
 * per-document action queues into the file and then posts it. A successful response, or dropping a
 * document, calls sendNextDocument, which deletes the head and schedules the next send on a
 * main-looper Handler.
 */
package kr.co.cyviro.insight.lib.document;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.cyviro.insight.BSTracker;
import kr.co.cyviro.insight.CyviRoCore;
import kr.co.cyviro.insight.lib.config.AppConfig;
import kr.co.cyviro.insight.lib.network.HttpRequestTask;
import kr.co.cyviro.insight.lib.network.ResponseCallback;
import kr.co.cyviro.insight.lib.postback.PostbackManager;
import kr.co.cyviro.insight.lib.storage.queue.ByteQueue;
import kr.co.cyviro.insight.lib.util.DateUtil;
import kr.co.cyviro.insight.lib.util.ErrorLogger;
import kr.co.cyviro.insight.lib.util.KeyValueStore;
import kr.co.cyviro.insight.lib.util.NetworkUtil;
import kr.co.cyviro.insight.lib.util.PayloadEncoder;
import kr.co.cyviro.insight.lib.values.DataType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document 를 관리하기 위해 Manager를 생성한다.
 *
 */
public class DocumentManager {
    /**
     * Lazily created singleton. Only the first getInstance call builds it, so later calls with
     * another context or SessionManager get the existing object unchanged.
     */
    private static DocumentManager instance = null;
    /**
     * Used to build every file path (getFilesDir() + "/cyviro/"), to open the key-value stores,
     * and to reach AppConfig, PreferenceStore and PostbackManager.
     */
    private Context context = null;
    /**
     * The newest document held in memory. createDocument, loadDocument and refreshDocument replace
     * or update it. sendDocument does not use it, because it reads the head document from its
     * file.
     */
    private JSONObject document;             // json 데이터에 해당하는 document 가 구조화된 데이터가 들어있는 변수

    /**
     * Compared with the retryCount stored in the document file. sendDocument traces the count per
     * attempt.
     */
    private final int maxRetryCount = 3;  // Document 를 보내는 회수가 최대 3번으로 제한

    /**
     * Created on the main looper the first time sendDocument runs. All retries and next-document
     * sends are posted to it, so they run on the main thread after the current call returns.
     */
    private Handler handler;
    /**
     * Holds the most recently scheduled retry or next-send runnable. Each scheduling site
     * reassigns it just before posting.
     */
    private Runnable pendingTask;
    // synchronization 을 위해 사용
    boolean sendLock = false;
    /**
     * Supplies the config (server URL, request key, install and fingerprint flags), the current
     * session id, and the visit-new decision for a document id.
     */
    SessionManager sessionManager;
    /**
     * Besides "DocumentTarget", this store keeps the visit counters read here: ltvt, ltvi, udVt,
     * recentVisitPtm, the daily/weekly/monthly expiry times, expireTimeWeeklyMs, and the page
     * seeds vtTz, vs and csPV.
     */
    KeyValueStore documentDb;         // document 를 db로 관리하는 Object
    KeyValueStore pageDb;
    /**
     * 3 hours in milliseconds (3 × 60 × 60 × 1000 = 10,800,000). Files under cyviro/ and
     * CyviRo preference files not modified for longer than this are deleted.
     */
    private final long sessionTimeoutMs = 3 * 60 * 60 * 1000;
    /**
     * Source of the attribution, profile, mvt and deep-link values copied into documents. It also
     * provides the canSend and isFailedResponse checks that gate and judge a send.
     */
    PreferenceStore preferenceStore;
    /**
     * Index 0 is the oldest document, the next to be sent. The last element is the current
     * document, which new data goes into. Every add or remove is followed by putStringList so the
     * persisted copy matches.
     */
    volatile ArrayList<String> documentNames;  // document 를 이름을 기록하는 ArrayList

    /**
     * Computed once, when the singleton is built. The 30-second window in sendDocument's install
     * check therefore counts from construction, not from the first send.
     */
    long installCheckDeadline = System.currentTimeMillis() + (30 * 1000); // can try to send document within 30 seconds while re-install

    /**
     * @param context Application 에 대한 문맥
     */
    private DocumentManager(Context context, SessionManager session) {
        // Order matters here: the stores must be open and documentNames non-null before
        // loadDocument runs, because loadDocument calls size() on the list and reads ids from it.
        this.context = context;
        this.sessionManager = session;
        documentDb = new KeyValueStore(this.context, "DocumentDB");
        pageDb = new KeyValueStore(this.context, "PageDB");
        // On a first run the store has no list, and the null check below replaces it with an empty
        // one.
        documentNames = documentDb.getStringList("DocumentTarget");

        preferenceStore = PreferenceStore.getInstance(this.context);

        if (documentNames == null) {
            documentNames = new ArrayList<String>();
        }

        // Either resumes the newest saved document from its file or creates a fresh one. Either
        // way it sets the document field.
        loadDocument();
    }

    /**
     * add mvt data to json object
     *
     * @param script
     * @return
     */
    private JSONObject addMvtFields(JSONObject script) {
        // Copies the three stored mvt values into the given object and returns that same instance.
        // If a put throws, the fields written so far stay and the object is still returned.
        try {

            script.put("mvt1", preferenceStore.getString("mvt1"));
            script.put("mvt2", preferenceStore.getString("mvt2"));
            script.put("mvt3", preferenceStore.getString("mvt3"));

        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }
        return script;
    }


    /**
     * 저장된 document 를 Load하여 메모리상에 올린다.
     */
    private void loadDocument() {


        // With no queued ids it creates a document. Otherwise it checks the newest id: a new visit
        // also creates a document, and an ongoing visit reads that document's file back into
        // memory.
        Log.i("[cyviro]", "load document");

        // documentNames ArrayList 에 파일명이 저장되어 있지 않을 경우 새로이 createDocument 한다.
        if (documentNames.size() == 0) {
            // document 생성
            document = createDocument();
        } else {
            // 해당 document 파일을 읽어와 객체에 담는다.
            String documentId = documentNames.get(documentNames.size() - 1);
            // The newest id (last in the list) is the document new data is added to. A "Y" answer
            // means a new visit has begun, so the old file is left in the queue for sending and a
            // fresh document is started.
            String visitNew = sessionManager.checkVisitNew(documentId, true);
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_SESSION_TIME", "loadDocument called.(  documetNameList : " + documentNames.toString() + ")");
                Log.i("DEBUG_CYVIRO_SESSION_TIME", "loadDocument called.(  documentId : " + documentId + ", visitNew : " + visitNew + ")");
            }
            if(visitNew.equalsIgnoreCase("Y")){
                document = createDocument();
            } else {
                try {
                    // writeDocument writes JSONObject.toString(), which puts the whole object on
                    // one line with newlines inside strings escaped. Joining the lines read here
                    // without separators therefore rebuilds the same text.
                    String jsonString = "";

                    FileInputStream fIn =
                            new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + documentId
                                    + ".CyviRo");

                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(fIn));

                    String itemData = null;

                    while ((itemData = reader.readLine()) != null) {
                        jsonString += itemData;
                    }

                    reader.close();
                    fIn.close();
                    // If the file cannot be read or parsed, the catches below only log. The
                    // document field then keeps its previous value, which is null when this runs
                    // from the constructor.
                    document = new JSONObject(jsonString);
                } catch (FileNotFoundException e) {
                    ErrorLogger.logException(e, this);
                } catch (JSONException e) {
                    ErrorLogger.logException(e, this);
                } catch (IOException e) {
                    ErrorLogger.logException(e, this);
                } catch (Exception e) {
                    ErrorLogger.logException(e, this);
                }
            }
        }
    }


    /**
     * 첫 번째 document 를 지우고 다음 document 를 전송한다.
     */
    private void sendNextDocument() {
        // Drops the head document, which has been sent or given up on. It persists the shorter
        // list and deletes the document's files. Then it either creates a new current document
        // (queue empty) or schedules a forced send of the next one.
        try {
            if (documentNames != null && documentNames.size() > 0) {
                String docid = documentNames.get(0);  // 파일 이름 가져오기
                // ThreadCheck's record for this id is removed before the id leaves the list, so
                // its threshold bookkeeping stays in step with the queue.
                ThreadCheck.removeCheck(docid);  // 해당 문서를 checkQueue 에서 지운다.
                documentNames.remove(0);        // 보낸 document 삭제
                // The shorter list is stored right away, so a restart after this point does not
                // try to send the removed id again.
                documentDb.putStringList("DocumentTarget", documentNames); // 삭제한 이력문 저장
                removeDocumentFiles(docid);    // 불필요한 파일들을 삭제
                // createDocument appends a fresh id, so the queue is not left empty after the last
                // document is removed.
                if (documentNames.isEmpty()) {
                    document = createDocument();
                } else {

                    // check threshold!!
                    long lastdiff = ThreadCheck.getNextDelay();
                    // When ThreadCheck reports no remaining delay, nothing is scheduled. The next
                    // send then waits for another caller of sendDocument.
                    if (lastdiff <= 0) {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON", "nextSendDocument -x-> sendDocument skip.(postion 5.**)/" + lastdiff + "/" + Thread.currentThread().getId());
                        }
                        return;

                    }
                    // The runnable passes forceSend=true, so sendDocument calls
                    // ThreadCheck.releaseDelay before its threshold check for the new head.
                    pendingTask = null;
                    pendingTask = new Runnable() {
                        @Override
                        public void run() {
                            sendDocument(true);
                        }
                    };
                    // Posting instead of calling directly makes the next send run on the main
                    // looper after this method and its caller return. This avoids deep recursion
                    // through the send chain.
                    handler.post(pendingTask);
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_JSON", "nextSendDocument -> sendDocument called.(postion 5.**)/" + lastdiff + "/" + Thread.currentThread().getId());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, this);
        }
    }

    /**
     * Delete Old files
     */
    private void deleteOldFiles() {

        // Only names ending in "CyviRo" are considered. Age is measured from the last
        // modification time, so anything written within the last 3 hours is kept.
        try {
            Date current = new Date();
            File f = new File(context.getFilesDir().getPath() + "/cyviro/");

            // listFiles returns null when the cyviro directory does not exist. The resulting
            // NullPointerException ends the method in the empty outer catch, with nothing deleted.
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++) {

                File s = fileList[i];
                if (!s.getName().endsWith("CyviRo")) {
                    continue;
                }
                Date lastModDate = new Date(s.lastModified());
                long diff = current.getTime() - lastModDate.getTime();

                // Example: a file last modified 4 hours ago gives diff 14,400,000 ms, which is
                // more than 10,800,000, so it is deleted. A file modified 2 hours ago (7,200,000)
                // is kept.
                if (diff > sessionTimeoutMs) {
                    try {
                        // delete() returning false is not treated as an error. The result only
                        // decides whether the debug line is written.
                        if (s.delete()) {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.d("DEBUG_CYVIRO_DELETE_OLDEST", "FileName:" + s.getName() + "/"
                                        + DateUtil.formatDate(lastModDate.getTime())
                                        + "[" + current.getTime() + "/" + lastModDate.getTime() + "]");
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e, this);
                    }
                }
            }

            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                logRemainingFiles();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 정리되지 않은 파일들을 확인하는 곳
     */
    private void logRemainingFiles() {
        // Debug listing of cyviro/. It does nothing unless FLAG_OF_PRINT_LOG is set.
        try {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                File f = new File(context.getFilesDir().getPath() + "/cyviro/");
                // The "Package name not found" messages below are only debug text for an absent
                // directory or a failed listing. They do not change any state.
                if (f.exists()) {
                    File[] files = f.listFiles();

                    if (files != null) {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_CURRENT_DOCUMENT", " remains file count is " + files.length);
                        }
                        for (File file : files) {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_CURRENT_DOCUMENT", " File name : " + file.getName() + "/" + file.length());
                            }
                        }
                    }
                } else {
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_CURRENT_DOCUMENT", "Error Package name not found ");
                    }
                }
            }
        } catch (Exception e) {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_CURRENT_DOCUMENT", "Error Package name not found ", e);
            }
        }
    }

    /**
     * Device 정보 입력
     *
     * @return
     */
    private JSONObject buildDeviceInfo() {

        // Builds a new session object from the SessionManager config. putSessionDefaults and the
        // other helpers in createDocument add to it afterwards. imei is included only when
        // FLAG_OF_USE_IMEI is set, so the key is absent otherwise.
        JSONObject script = new JSONObject();

        try {
            script.put("debug", sessionManager.getConfig().getDebug());
            script.put("ak", sessionManager.getConfig().getAk());
            script.put("pfno", sessionManager.getConfig().getPfno());
            script.put("uuid", sessionManager.getConfig().getUuid());
            if (CyviRoCore.FLAG_OF_USE_IMEI) {
                script.put("imei", sessionManager.getConfig().getImei());
            }
            script.put("advtId", sessionManager.getConfig().getAdvertisingId());
            script.put("advtIdFlag", sessionManager.getConfig().getAdvertisingIdFlag());
            script.put("venId", sessionManager.getConfig().getVendorId());
            script.put("installDate", sessionManager.getConfig().getInstallDate());
            script.put("installTimeMillis", sessionManager.getConfig().getInstallTimeMillis());
            script.put("apVr", sessionManager.getConfig().getAppVersion());
            script.put("irCompleteTime", sessionManager.getConfig().getIrCompleteTime());
            script.put("os", sessionManager.getConfig().getOs());
            script.put("phone", sessionManager.getConfig().getPhone());
            script.put("telCom", sessionManager.getConfig().getTelecom());
            script.put("wifiTp", sessionManager.getConfig().getWifiType());
            script.put("sr", sessionManager.getConfig().getScreenResolution());
            script.put("cntr", sessionManager.getConfig().getCountry());
            script.put("lng", sessionManager.getConfig().getLanguage());
            script.put("inch", sessionManager.getConfig().getInch());
            script.put("tz", sessionManager.getConfig().getTimeZone());
        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }

        return script;
    }

    /**
     * Returns the application's package name. putSessionDefaults stores it as the session's
     * profileId.
     */
    private String getPackageName2() {

        String profileId;
        profileId = context.getApplicationContext().getPackageName();

        return profileId;
    }

    /**
     * launch 옵션 정보를 JSON 문자열로 반환
     *
     * @return
     */
    private String buildLaunchOptions() {

        // Returns a JSON string, not an object, built from three init_* values in AppConfig.
        // createDocument stores this text under launchOptions, so the server receives nested JSON
        // as a string. Any failure, or a null context, yields "".
        try {
            if (context == null) {
                return "";
            }

            JSONObject json = new JSONObject();
            json.put("init_context", AppConfig.getInstance(context).getValue("init_context", String.class));
            json.put("init_call_time", AppConfig.getInstance(context).getValue("init_call_time", String.class));
            json.put("init_call_diff", AppConfig.getInstance(context).getValue("init_call_diff", String.class));

            return json.toString();
        } catch (Exception e) {
            Log.i("[cyviro]", "put launch options error !!", e);
        }
        return "";
    }

    /**
     * Counts consecutive visit days for a new visit. If fewer whole days than the configured
     * interval have passed since recentVisitPtm, udVt is incremented; otherwise it restarts at 1.
     * Nothing happens when the interval is 0 or less.
     */
    private void updateUserVisitDays() {
        int ltvUdVtInterval = sessionManager.getConfig().getLtvUdVtInterval();
        if (ltvUdVtInterval > 0) {
            // recentVisitPtm is in seconds, and getVisitType overwrites it with the current time.
            // putSessionDefaults therefore calls this method before getVisitType, so the gap is
            // measured from the previous visit.
            long lastSessionTm = documentDb.getLong("recentVisitPtm");  // lastSessionTm seconds
            long currentTimeMs = System.currentTimeMillis();
            long span = currentTimeMs / 1000 - (lastSessionTm);
            // span/60/60/24 is long division, so days are truncated before Math.round sees them.
            // Example: 250,000 s gives 4166, then 69, then 2 days. With interval 7 that increments
            // udVt; 10 days would reset it to 1.
            int span2 = (int) (Math.round(span / 60 / 60 / 24));
            int udVt = documentDb.getInt("udVt");
            // On a first-ever visit recentVisitPtm is 0, so span is the whole epoch in seconds.
            // That is far above any interval, and udVt starts at 1.
            if (span2 < ltvUdVtInterval) {
                udVt++;
            } else {
                udVt = 1;
            }
            documentDb.putInt("udVt", udVt);
        }
    }

    /**
     * Adds the whole days since the previous visit to the running total ltvi. On a first visit
     * (recentVisitPtm 0) it adds 0 instead of the epoch-length gap. Example: last visit 5 days ago
     * adds 5.
     */
    private void updateLtvInterval() {
        long lastSessionTm = documentDb.getLong("recentVisitPtm");
        long now = System.currentTimeMillis();
        long span = now / 1000 - (lastSessionTm);
        int interval = 0;
        if (lastSessionTm > 0) {
            interval = (int) Math.round(span / 60 / 60 / 24);
        }
        int ltvi = documentDb.getInt("ltvi");
        ltvi += interval;
        documentDb.putInt("ltvi", ltvi);
    }

    /**
     * 가장 마지막 documentId 를 반환
     *
     * @return
     */
    private String currentDocumentId() {
        // Returns the newest id, which is where current data belongs.
        if (documentNames.size() > 0) {
            return documentNames.get(documentNames.size() - 1);
        }

        // createDocument appends its new id to documentNames, so the lookup below finds the id
        // just created.
        createDocument();
        return documentNames.get(documentNames.size() - 1);
    }


    /**
     * 광고 데이터 삭제 후 replace
     *
     * @param src JsonObject
     */
    private JSONObject resetAdData(JSONObject src) {
        // First clears every attribution key in PreferenceStore, then blanks the same keys inside
        // src's session section. src is changed in place and returned. If src has no session
        // object, the stored values are already cleared and null is returned.
        JSONObject dest = null;
        try {
            // clear ad basic variable
            PreferenceStore.getInstance(context).putString("utm_campaign", "");
            PreferenceStore.getInstance(context).putString("utm_source", "");
            PreferenceStore.getInstance(context).putString("utm_medium", "");
            PreferenceStore.getInstance(context).putString("utm_term", "");
            PreferenceStore.getInstance(context).putString("utm_content", "");
            PreferenceStore.getInstance(context).putString("gclid", "");

            // clear ad inpro variable
            PreferenceStore.getInstance(context).putString("mat_campaign", "");
            PreferenceStore.getInstance(context).putString("iat_campaign", "");
            PreferenceStore.getInstance(context).putString("mat_campaign_trace", "");
            PreferenceStore.getInstance(context).putString("iat_campaign", "");
            PreferenceStore.getInstance(context).putString("mat_source", "");
            PreferenceStore.getInstance(context).putString("iat_source", "");
            PreferenceStore.getInstance(context).putString("mat_source_trace", "");
            PreferenceStore.getInstance(context).putString("mat_medium", "");
            PreferenceStore.getInstance(context).putString("iat_medium", "");
            PreferenceStore.getInstance(context).putString("mat_kwd", "");
            PreferenceStore.getInstance(context).putString("iat_kwd", "");
            PreferenceStore.getInstance(context).putString("mat_affiliate", "");
            PreferenceStore.getInstance(context).putString("iat_affiliate", "");
            PreferenceStore.getInstance(context).putString("mat_affiliate_sub", "");
            PreferenceStore.getInstance(context).putString("iat_affiliate_sub", "");

            PreferenceStore.getInstance(context).putString("mat_uptime", "");
            PreferenceStore.getInstance(context).putString("mat_upsid", "");
            PreferenceStore.getInstance(context).putString("mat_period", "");

            // clear ad inpro variable
            PreferenceStore.getInstance(context).putString("WACampaign", "");
            PreferenceStore.getInstance(context).putString("WASource", "");
            PreferenceStore.getInstance(context).putString("WAApp", "");
            PreferenceStore.getInstance(context).putString("WAClassification", "");
            PreferenceStore.getInstance(context).putString("WAAd", "");
            PreferenceStore.getInstance(context).putString("WALocation", "");
            PreferenceStore.getInstance(context).putString("WAKeyword", "");

            PreferenceStore.getInstance(context).putString("latestGcmpid", "");


            // put overwrites or adds, so after this block every listed key exists in the session
            // with an empty value, even if it was absent before.
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("utm_campaign", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("utm_source", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("utm_medium", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("utm_term", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("utm_content", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("gclid", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_campaign", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_campaign", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_campaign_trace", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_campaign", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_source", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_source", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_source_trace", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_medium", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_medium", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_kwd", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_kwd", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_affiliate", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_affiliate", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_affiliate_sub", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("iat_affiliate_sub", "");

            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_uptime", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_upsid", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("mat_period", "");

            // clear ad inpro variable
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WACampaign", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WASource", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WAApp", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WAClassification", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WAAd", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WALocation", "");
            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("WAKeyword", "");

            src.getJSONObject(DataType.TYPE_SESSION.toString()).put("latestGcmpid", "");
            // The caller's object is returned, not a copy. Callers that ignore the result still
            // see the cleared fields in their own object.
            dest = src;

            return dest;
        } catch (Exception e) {
            Log.e("[cyviro]", "resetAdData", e);
        }

        return dest;
    }

    /**
     * Stamps sdk_version and apVr onto every record of the goal, revenue, pages and click arrays,
     * and onto the session and push objects, when those keys exist. Changes are made in place. A
     * JSONException in one section skips the sections after it.
     */
    private JSONObject normalizeJsonArrays(JSONObject jsonObject) {
        try {
            if (jsonObject.has(DataType.TYPE_GOAL.toString())) {
                JSONArray pages = addSdkVersions(jsonObject.getJSONArray(DataType.TYPE_GOAL.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_GOAL.toString(), pages);
            }

            if (jsonObject.has(DataType.TYPE_REVENUE.toString())) {
                JSONArray pages = addSdkVersions(jsonObject.getJSONArray(DataType.TYPE_REVENUE.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_REVENUE.toString(), pages);
            }

            if (jsonObject.has(DataType.TYPE_PAGES.toString())) {
                JSONArray pages = addSdkVersions(jsonObject.getJSONArray(DataType.TYPE_PAGES.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_PAGES.toString(), pages);
            }

            if (jsonObject.has(DataType.TYPE_CLICK.toString())) {
                JSONArray pages = addSdkVersions(jsonObject.getJSONArray(DataType.TYPE_CLICK.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_CLICK.toString(), pages);
            }

            if (jsonObject.has(DataType.TYPE_SESSION.toString())) {
                JSONObject session = addSdkVersion(jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_SESSION.toString(), session);
            }

            // Push is stored as a single object (sendDocument puts only the first queued push
            // entry), so it is read with getJSONObject rather than as an array.
            if (jsonObject.has(DataType.TYPE_PUSH.toString())) {
                JSONObject push = addSdkVersion(jsonObject.getJSONObject(DataType.TYPE_PUSH.toString()));
                jsonObject = jsonObject.put(DataType.TYPE_PUSH.toString(), push);
            }

        } catch (JSONException e) {
            ErrorLogger.printException(e);
        }

        return jsonObject;
    }

    /**
     * Writes a fixed sdk_version string and the current app version from AppConfig, replacing any
     * earlier values, and returns the same object.
     */
    private JSONObject addSdkVersion(JSONObject script) {
        try {
            script.put("sdk_version", "21.3.51");
            script.put("apVr", AppConfig.getInstance(context).getAppVersion());
        } catch (JSONException e) {
            ErrorLogger.printException(e);
        }

        return script;
    }

    /**
     * Plain send without releasing ThreadCheck's delay. Retry runnables and the empty-file path
     * use this overload.
     */
    public void sendDocument() {
        sendDocument(false);
    }

    /**
     * Document 를 전송하기 위해 사용되는 함수
     */
    public void sendDocument(boolean forceSend) {

        // Sends the head document in several stages: the ThreadCheck gate, the install check, the
        // canSend and sendLock gates, and a network check. It then reads the file, drops it when
        // too old, retried too often or empty of data, adds one-shot flags, and posts it. The
        // callbacks reschedule or advance the queue.
        Log.i("[cyviro_send]", "send document");

        // Only sendNextDocument's scheduled call passes true. The delay is released before
        // checkThreshold so that call is not blocked by it.
        if (forceSend == true) {
            ThreadCheck.releaseDelay();
        }

        // check
        String docid = "";
        // An empty queue still reaches checkThreshold, with an empty id.
        if (documentNames != null && documentNames.size() > 0) {
            docid = documentNames.get(0);
        }
        // When ThreadCheck refuses, the method ends before any install-check side effects or file
        // access.
        if (ThreadCheck.checkThreshold(docid) == false) {
            return;
        }

        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
            logRemainingFiles(); //check file status
        }

        // Created once and reused. The retry and next-send runnables below and in sendNextDocument
        // depend on it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }


        // These locals capture config at entry. Later config writes in this call do not change
        // them, which decides when the install flag first goes out.
        boolean advertisingCheck = false;
        boolean installCheck = false;
        boolean customInstallCheck = false;

        boolean useInstallFingerprint = false;
        boolean useAppOpenFingerprint = false;
        boolean deleteAppOpenFingerprint = false;

        String advtId = sessionManager.getConfig().getAdvertisingId();
        int advtIdFlag = sessionManager.getConfig().getAdvertisingIdFlag();

        // Together with the next check, advertisingCheck becomes true for any non-null ID other
        // than "" and "_". The "AdvertisingIdClient_is_null" marker also counts.
        if (advtId != null && !advtId.equals("") && !advtId.equals("_") && !advtId.equals("AdvertisingIdClient_is_null")) {
            advertisingCheck = true;
        }

        if (advtId != null && advtId.equals("AdvertisingIdClient_is_null")) {
            advertisingCheck = true;
        }

        // INSTALL_CHECKED is read once here. If the block below sets it to true in config, this
        // call still sends with installCheck false, and the flag goes out on a later call.
        installCheck = (boolean) sessionManager.getConfig().getValue("INSTALL_CHECKED", Boolean.class);
        customInstallCheck = (boolean) sessionManager.getConfig().getValue("INSTALL_CUSTOM_CHECKED", Boolean.class);

        // With server fingerprinting off, the three fingerprint locals stay false and none of the
        // fingerprint keys are added or cleared below.
        if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
            useInstallFingerprint = (boolean) sessionManager.getConfig().getValue("USE_INSTALL_FINGERPRINT", Boolean.class);
            useAppOpenFingerprint = (boolean) sessionManager.getConfig().getValue("USE_APPOPEN_FINGERPRINT", Boolean.class);
            deleteAppOpenFingerprint = (boolean) sessionManager.getConfig().getValue("DELETE_APPOPEN_FINGERPRINT", Boolean.class);
        }

        // COMMIT_RETENTION is set once the install question is settled, either by the update check
        // or by the 30-second deadline. The detection block below then stops running.
        boolean commitRetention = (boolean) sessionManager.getConfig().getValue("COMMIT_RETENTION", Boolean.class);
        boolean appOpenFlag = (boolean) sessionManager.getConfig().getValue("appOpenFlag", Boolean.class);

        // Install detection. If the app has been updated since its first install, the flags are
        // set and this call returns without sending. Otherwise, after the 30-second deadline the
        // flags are set and sending continues.
        if (!commitRetention) {
            Log.i("[Cyviro]", "install check : " + installCheck);
            if (!installCheck) {

                PackageManager manager = null;
                PackageInfo info = null;

                try {
                    if (context != null) {
                        manager = context.getPackageManager();  // android package(service) manager interface
                        String pack = context.getPackageName();  // retrieving Package name
                        info = manager.getPackageInfo(pack, 0);
                        if (info != null) {

                            // Both times come from PackageManager in epoch milliseconds. A fresh
                            // install has lastUpdateTime equal to firstInstallTime, so the test
                            // below is false.
                            long installTime = info.firstInstallTime;
                            long updateTime = info.lastUpdateTime;

                            Log.i("[Cyviro]", "first install time : " + installTime);
                            Log.i("[Cyviro]", "last update time : " + updateTime);
                            // Example: installed at T and updated one day later gives updateTime >
                            // installTime. The install is recorded and the method returns before
                            // any send.
                            if (updateTime > installTime) {
                                //preference 에 install 값 update
                                advertisingCheck = true;
                                sessionManager.getConfig().putValue("INSTALL_CHECKED", true);
                                sessionManager.getConfig().putValue("COMMIT_RETENTION", true);
                                if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                                    sessionManager.getConfig().putValue("USE_INSTALL_FINGERPRINT", true);
                                }
                                // Nothing is sent on this call. The next call reads
                                // INSTALL_CHECKED and COMMIT_RETENTION as true and skips this
                                // block.
                                return;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("[Cyviro]", "PackageManager.NameNotFoundException");
                } catch (Exception e) {
                    Log.i("[Cyviro]", "install check");
                }

                long currentTime = System.currentTimeMillis();
                // Within 30 seconds of construction, no flag is written. The document is still
                // sent below, with INSTALL_CHECKED false.
                if (installCheckDeadline > currentTime) {
                    Log.i("[Cyviro]", "time stamp under 30 second");

                } else {
                    Log.i("[Cyviro]", "time stamp over 30 second");
                    // The config now marks the install, but the local installCheck read at entry
                    // is still false. The payload flag therefore appears only on a later call.
                    // advertisingCheck is forced true so the current advertising ID is copied into
                    // this document.
                    sessionManager.getConfig().putValue("INSTALL_CHECKED", true);
                    sessionManager.getConfig().putValue("COMMIT_RETENTION", true);
                    if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                        sessionManager.getConfig().putValue("USE_INSTALL_FINGERPRINT", true);
                    }
                    advertisingCheck = true;
                }

            }
        }

        String responseCode = (String) AppConfig.getInstance(this.context).getValue("RESPONSE_CODE", String.class);
        // canSend is a PreferenceStore gate. When it fails, the install-check writes above have
        // already happened, but no file is touched.
        boolean shouldSend = preferenceStore.canSend(true);

        if (shouldSend == false) {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_JSON", "EXIT BY shouldSend is false. ");
            }
            return;
        }
        // if sendLock is true, function return
        if (sendLock) {
            // sendLock is set just before task.execute and cleared in every callback and in the
            // traffic-limit branch. While a request is outstanding, further calls stop here.
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_JSON", "EXIT BY sendLock is true. ");
            }
            return;
        }



        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_JSON", "documetNameList :: " + documentNames.toString());
        }


        // Without a connection the queue stays as it is. The call only removes cyviro files older
        // than 3 hours.
        if (NetworkUtil.isConnected(this.context)) {
            // Only the head (index 0) is sent per call. Later documents follow through
            // sendNextDocument after this one completes.
            if (documentNames.size() > 0) {
                // 가장 처음 document 이름을 가져온다
                String url = sessionManager.getConfig().getServerUrl();
                String documentId = "";
                if (documentNames != null && documentNames.size() > 0) {
                    documentId = documentNames.get(0);
                }
                if (documentId != null && !documentId.equals("")) {
                    try {
                        // If the head's file does not exist, FileNotFoundException reaches the
                        // outer catch, which drops the head through sendNextDocument.
                        FileInputStream fIn =
                                new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + documentId
                                        + ".CyviRo");

                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(fIn));
                        String itemData = null;
                        String jsonString = "";

                        while ((itemData = reader.readLine()) != null) {
                            jsonString += itemData;
                        }
                        reader.close();

                        // An empty file carries no session data. The runnable removes the head id,
                        // persists the list and calls sendDocument again for the next id, on the
                        // handler after this call returns.
                        if (jsonString.equalsIgnoreCase("")) {
                            pendingTask = null;
                            pendingTask = new Runnable() {
                                @Override
                                public void run() {
                                    if (documentNames != null && documentNames.size() > 0) {
                                        ThreadCheck.removeCheck(documentNames.get(0));
                                        documentNames.remove(0);
                                    }
                                    documentDb.putStringList("DocumentTarget", documentNames);  // 배열에 들어 있는 파일 이름들을 기록
                                    sendDocument();
                                }
                            };
                            handler.post(pendingTask);

                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_JSON", "jsonString.equalsIgnoreCase is empty");
                            }
                            return;
                        }

                        // Text that does not parse as JSON also ends in the outer catch, which
                        // drops this document.
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // createTime is stored as a string by createDocument. getLong parses
                        // numeric strings, so the older format still reads as a number.
                        long createTime = jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).getLong("createTime"); // 전에 저장한 create time
                        long now = System.currentTimeMillis();
                        long diff = now - createTime;

                        // Example: with getDocumentRuleHours() returning 24, the limit is
                        // 86,400,000 ms, so a document created 25 hours ago is dropped unsent.
                        if (diff > AppConfig.getInstance(this.context).getDocumentRuleHours() * 60 * 60 * 1000) {
                            sendNextDocument(); // current process 이전의 document 삭제
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_JSON", "diff>ruleTime");
                            }
                            return;
                        }

                        // retryCount marks whether the file has already been assembled. Trace: the
                        // first attempt finds no key and stores 1, retries store 2 and 3, and the
                        // next attempt reaches 4, which is above 3. The document is then dropped,
                        // so at most three requests go out per document.
                        int rCount = -1;
                        if (jsonObject.has("retryCount")) {
                            rCount = jsonObject.getInt("retryCount");
                            rCount = rCount + 1;
                            jsonObject.put("retryCount", rCount);
                            if (rCount > maxRetryCount) { // check sending count
                                sendNextDocument();
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO_JSON", "rCount>MAX_RETRY_COUNT_FOR_SENDDOCUMENT ");
                                }
                                return;
                            }
                        } else {
                            //when before document(Only session) write first
                            jsonObject.put(DataType.TYPE_GOAL.toString(), readQueueFile("/GOAL_FILE", documentId));
                            // On the first attempt (no retryCount) the goal, page, click and
                            // revenue queue files are read through readQueueFile. This drains
                            // them, so from then on those records exist only in the document file
                            // written below. Pages are first compacted by mergePages.
                            jsonObject.put(DataType.TYPE_PAGES.toString(), mergePages(readQueueFile("/PAGES_FILE", documentId)));
                            jsonObject.put(DataType.TYPE_CLICK.toString(), readQueueFile("/CLICK_FILE", documentId));
                            jsonObject.put(DataType.TYPE_REVENUE.toString(), readQueueFile("/REVENUE_FILE", documentId));

                            // Only the first queued push entry is kept, stored as an object rather
                            // than an array.
                            JSONArray pushArray = readQueueFile("/PUSH_FILE", documentId);
                            if (pushArray.length() > 0) {
                                jsonObject.put(DataType.TYPE_PUSH.toString(), pushArray.get(0));
                            }

                            // Storing 1 here also marks the file as assembled, so retries skip the
                            // queue reads and normalization.
                            jsonObject.put("retryCount", 1);

                            // An ongoing visit carries the server time saved from the last
                            // successful response (onSuccess stores visitNewServerTime). A new
                            // visit sends none.
                            if (!jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).getString("visitNew").equalsIgnoreCase("Y")) {
                                String serverTime = (String) AppConfig.getInstance(this.context).getValue("visitNewServerTime", String.class);
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("visitNewServerTime", serverTime);
                            }
                            // Normalization runs only once per document. Retries reuse the stamped
                            // fields already in the file.
                            jsonObject = normalizeJsonArrays(jsonObject);
                        }
                        // The file is rewritten before any decision to send. This persists the
                        // drained queue data and the retryCount, so a later attempt sees the
                        // incremented count even if this one is lost. Fields added after this
                        // point go only into the request body.
                        writeDocument(documentId, jsonObject);

                        // check send flag true/false
                        boolean sendFlag = true;
                        // A document is worth sending if it marks a new visit or carries at least
                        // one goal, page, click or revenue record, or a push object. Example:
                        // visitNew "N", all four arrays empty and no push, so it is dropped.
                        boolean isVisitNew = jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).getString("visitNew").equalsIgnoreCase("Y");
                        boolean emptyGoal = jsonObject.getJSONArray(DataType.TYPE_GOAL.toString()).length() == 0;
                        boolean emptyPages = jsonObject.getJSONArray(DataType.TYPE_PAGES.toString()).length() == 0;
                        boolean emptyClick = jsonObject.getJSONArray(DataType.TYPE_CLICK.toString()).length() == 0;
                        boolean emptyRevenue = jsonObject.getJSONArray(DataType.TYPE_REVENUE.toString()).length() == 0;

                        boolean containsPush = jsonObject.has(DataType.TYPE_PUSH.toString());

                        // The four arrays are always present here, because the first attempt puts
                        // them before any send.
                        if (isVisitNew || !emptyGoal || !emptyPages || !emptyClick || !emptyRevenue || containsPush) {
                            sendFlag = true;
                        } else {
                            Log.d("VisitNew?", jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).getString("visitNew"));
                            sendFlag = false;
                        }
                        Log.i("[Cyviro_send]", "send flag : " + sendFlag);

                        if (!sendFlag) {  // send flag is false
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_JSON", "nextSendDocument asap called.(postion 3.**)/" + Thread.currentThread().getId());
                            }
                            sendNextDocument();
                            return;
                        }


                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON_THREAD(sendFlag=true):", String.valueOf(Thread.currentThread().getId()));
                        }

                        try {
                            Log.i("[Cyviro_send]", "send flag install check : " + installCheck);
                            Log.i("[Cyviro_send]", "send flag advertising check : " + advertisingCheck);
                        } catch (Exception e) {

                        }

                        // INSTALL_CHECKED goes out as true only when the config flag read at entry
                        // and advertisingCheck are both true. It is cleared in config further
                        // down, so it is sent once.
                        jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("INSTALL_CHECKED", installCheck && advertisingCheck);
                        jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("INSTALL_CUSTOM_CHECKED", customInstallCheck);
                        if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                            if (installCheck && advertisingCheck) {
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("USE_INSTALL_FINGERPRINT", useInstallFingerprint);
                            }
                            if(useAppOpenFingerprint) {
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("USE_APPOPEN_FINGERPRINT", useAppOpenFingerprint);
                            }
                            if(deleteAppOpenFingerprint) {
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("DELETE_APPOPEN_FINGERPRINT", deleteAppOpenFingerprint);
                            }
                        }
                        // appOpenFlag is copied as read at entry and cleared in config below once
                        // it is true, so an app-open mark reaches one document.
                        jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("appOpenFlag", appOpenFlag);

                        try {
                            // Deep-link value is one-shot. With openDlFlag "true", openDl is sent
                            // and the flag is set to "false". Otherwise openDl is sent empty and
                            // the stored value is cleared, so a deep link appears in one document.
                            String openDlFlag = preferenceStore.getString("openDlFlag");
                            if (!TextUtils.isEmpty(openDlFlag) && openDlFlag.equals("true")) {

                                String openDl = preferenceStore.getString("openDl");
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("openDl", openDl);
                                PreferenceStore.getInstance(context).putString("openDlFlag", "false");
                                Log.d("[cyviro]", "open dl flag -> true");
                                Log.d("[cyviro]", "open dl : " + openDl);
                            } else {
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("openDl", "");
                                PreferenceStore.getInstance(context).putString("openDl", "");
                                Log.d("[cyviro]", "open dl flag -> false");
                                Log.d("[cyviro]", "open dl empty");
                            }
                        } catch (Exception e) {
                            Log.e("[cyviro]", "open dl error", e);
                        }

                        try {
                            // When the advertising ID changed ("Y"), this payload is marked and
                            // the flag goes back to "N". Attribution is then cleared in
                            // preferences, in this payload and in every queued document file, so
                            // older documents no longer carry the previous ID's campaign data.
                            String aidChangeFlag = preferenceStore.getString("aidChange");
                            Log.d("[cyviro]", "aidChange -> " + aidChangeFlag);
                            if (aidChangeFlag.equals("Y")) {
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "Y");
                                //initialize
                                PreferenceStore.getInstance(context).putString("aidChange", "N");
                                resetAdData(jsonObject);
                                resetDocumentsAdData(documentNames);
                                Log.d("[cyviro]", "reset ad jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()));
                            } else {
                                Log.d("[cyviro]", "jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "N").toString());
                            }
                        } catch (Exception e) {
                            Log.e("[cyviro]", "adid change check error", e);
                        }


                        // Postback data is attached to each send while present. It is removed only
                        // in the success path, so it is resent until the server accepts a
                        // document.
                        if (PostbackManager.getInstance(context).getPostbackJson() != null
                                && PostbackManager.getInstance(context).getPostbackJson().length() > 0) {

                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                ErrorLogger.debug("DEBUG_CYVIRO_POSTBACK", "CyviroPostback.getInstance(mContext).getPostbackJosn() " + PostbackManager.getInstance(context).getPostbackJson());
                            }
                            jsonObject.put(DataType.TYPE_POSTBACK.toString(), PostbackManager.getInstance(context).getPostbackJson());

                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                ErrorLogger.debug("DEBUG_CYVIRO_POSTBACK", "sendDocument.document(before)" + jsonObject);
                            }
                        }

                        // put custom push and clear data
                        if (BSTracker.customPushMapData != null && BSTracker.customPushMapData.size() > 0) {
                            // customPushMapData replaces any push object set from the queue file.
                            // The static map is emptied and nulled at once, before the response
                            // arrives, so its data is sent in this one request.
                            final JSONObject jsonBuilder = new JSONObject(BSTracker.customPushMapData);
                            jsonObject.put(DataType.TYPE_PUSH.toString(), jsonBuilder);

                            BSTracker.customPushMapData.clear();
                            BSTracker.customPushMapData = null;
                        }

                        {
                            // The document may have been built with an older advertising ID, so
                            // the session's advtId and advtIdFlag are overwritten with the values
                            // read at entry. advtCompare is only used for the debug print.
                            if (advertisingCheck) {
                                String advtCompare = (String) jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).get("advtId");
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    System.out.println("### DEBUG_CYVIRO_JSON : " + advtCompare + "==>" + advtId);
                                }
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("advtId", advtId);
                                jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("advtIdFlag", advtIdFlag);
                            }
                        }

                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            System.out.println("### DEBUG_CYVIRO_JSON " + advertisingCheck + "/" + installCheck + "/" + (installCheck && advertisingCheck));
                        }
                        // The one-shot config flags are cleared here, after the payload is built
                        // but before the request runs. They are cleared even when the
                        // traffic-limit branch skips the request.
                        if (installCheck && advertisingCheck) {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                System.out.println("### DEBUG_CYVIRO_JSON clear install check !! ");
                            }
                            sessionManager.getConfig().putValue("INSTALL_CHECKED", false);
                            if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                                sessionManager.getConfig().putValue("USE_INSTALL_FINGERPRINT", false);
                            }
                        }
                        if(customInstallCheck) {
                            sessionManager.getConfig().putValue("INSTALL_CUSTOM_CHECKED", false);
                        }
                        if(appOpenFlag) {
                            sessionManager.getConfig().putValue("appOpenFlag", false);
                        }

                        if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                            if (useInstallFingerprint) {
                                sessionManager.getConfig().putValue("USE_INSTALL_FINGERPRINT", false);
                            }
                            if(useAppOpenFingerprint) {
                                sessionManager.getConfig().putValue("USE_APPOPEN_FINGERPRINT", false);
                            }
                            if(deleteAppOpenFingerprint) {
                                sessionManager.getConfig().putValue("DELETE_APPOPEN_FINGERPRINT", false);
                            }
                        }

                        System.out.println("### DEBUG_CYVIRO_JSON " + advertisingCheck + "/" + installCheck + "/" + (installCheck && advertisingCheck));

                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON[SDK->SERVER]:", jsonObject.toString());
                        }

                        // The unencoded text is kept for ServerResponseHandler. The request body
                        // itself is PayloadEncoder.encode of the same string.
                        final String requestBody = jsonObject.toString();

                        // POSTs the encoded document with the config's request key and
                        // CyviRoCore's socket timeout. The callbacks decide whether to retry the
                        // head, resend it later, or drop it.
                        HttpRequestTask task = new HttpRequestTask(url, sessionManager.getConfig().getRequestKey(), PayloadEncoder.encode(jsonObject.toString()), HttpRequestTask.Method.POST, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) throws JSONException {
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO_JSON_THREAD(toDoInBackground):", String.valueOf(Thread.currentThread().getId()));
                                }

                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO_JSON[SERVER->SDK]:", jsonObject.toString());
                                }

                                // ServerResponseHandler sees every successful HTTP response with
                                // the request text, before isFailedResponse decides whether the
                                // response counts as a failure.
                                ServerResponseHandler.handle(jsonObject.toString(), requestBody);

                                // The lock is released before any rescheduling below, so the
                                // posted sendDocument or sendNextDocument calls are not stopped by
                                // it.
                                sendLock = false;
                                // Stored for the next ongoing-visit documents, which send it as
                                // visitNewServerTime.
                                if (jsonObject.has("visitNewServerTime")) {
                                    String visitNewServerTime = jsonObject.getString("visitNewServerTime");
                                    if (visitNewServerTime != null && !visitNewServerTime.equals("")) {
                                        AppConfig.getInstance(context).putValue("visitNewServerTime", visitNewServerTime);
                                    }
                                }

                                // A referrer in the response is decoded and parsed as a query
                                // string. It is applied as install or app-open attribution unless
                                // a click period is given and has been exceeded.
                                if (CyviRoCore.FLAG_SERVER_FINGERPRINT) {
                                    if (jsonObject.has("referrer")) {
                                        String referrer = jsonObject.getString("referrer");
                                        String target = jsonObject.getString("target");

                                        if (referrer != null && !referrer.equals("")) {

                                            required_period:
                                            {

                                                referrer = DateUtil.decodeReferrer(referrer);
                                                Map<String, String> referrerMap = DateUtil.parseQuery(referrer);

                                                if (referrerMap != null) {
                                                    // The period check runs only when a period key
                                                    // (mat_click_period or _wtckp) and the click time
                                                    // _wtclkTime are both present. Otherwise the
                                                    // referrer is applied without a time limit.
                                                    if ((referrerMap.containsKey("mat_click_period") || referrerMap.containsKey("_wtckp"))
                                                            && referrerMap.containsKey("_wtclkTime")) {

                                                        int period = 0;

                                                        if (referrerMap.containsKey("mat_click_period")) {
                                                            period = DateUtil.parseInt(referrerMap.get("mat_click_period"));
                                                        }

                                                        // Checked second, so _wtckp wins when both period
                                                        // keys are present.
                                                        if (referrerMap.containsKey("_wtckp")) {
                                                            period = DateUtil.parseInt(referrerMap.get("_wtckp"));
                                                        }

                                                        if (period > 0) {
                                                            long now = Calendar.getInstance().getTimeInMillis();
                                                            long fromCDN = DateUtil.parseLong(referrerMap.get("_wtclkTime"));
                                                            long interval = DateUtil.getInterval(now, fromCDN);

                                                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                                Log.i("DEBUG_CYVIRO_VER21.2.11", "period : " + period);
                                                            }
                                                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                                Log.i("DEBUG_CYVIRO_VER21.2.11", "interval : " + interval);
                                                            }
                                                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                                Log.i("DEBUG_CYVIRO_VER21.2.11", "now : " + now + " fromCDN : " + fromCDN);
                                                            }

                                                            // Example: period 7 and interval 10 gives 7 < 10, so
                                                            // the break skips the install and app-open handling
                                                            // below. An interval of 3 lets it through.
                                                            if (period < interval) {
                                                                break required_period;
                                                            } else {
                                                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                                    Log.i("DEBUG_CYVIRO_VER21.2.11", "period > interval.");
                                                                }
                                                            }

                                                        } else {
                                                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                                Log.i("DEBUG_CYVIRO_VER21.2.11", "interval is 0.");
                                                            }
                                                        }

                                                    } else {
                                                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                                            Log.i("DEBUG_CYVIRO_VER21.2.11", "period parameter is null.");
                                                        }
                                                    }

                                                    //normal pro cess
                                                    if (target.equals("appInstall")) {
                                                        // For an install target, the raw referrer is stored
                                                        // as sessionReferrer and its parameters are copied
                                                        // into the attribution preferences. These values
                                                        // reach documents created or refreshed afterwards.
                                                        Log.d("[cyviro]", "app install");
                                                        PreferenceStore.getInstance(context).putString("sessionReferrer", referrer);
                                                        putInstallData(referrerMap);


                                                    } else if (target.equals("appOpen")) {
                                                        // For an app-open target, the referrer is passed to
                                                        // BSTracker instead of being stored here.
                                                        Log.d("[cyviro]", "app open");
                                                        BSTracker.getInstance().putSessionReferrer(referrer, false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A response that PreferenceStore judges as failed keeps the head
                                // in the queue. sendDocument runs again after the configured
                                // delay, which raises retryCount toward the limit of 3. The
                                // postback data is kept as well.
                                if (preferenceStore.isFailedResponse(jsonObject)) {
                                    pendingTask = null;
                                    pendingTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            sendDocument();
                                        }
                                    };
                                    handler.postDelayed(pendingTask, AppConfig.getInstance(context).getRetryDelaySeconds() * 1000);

                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        Log.i("DEBUG_CYVIRO_JSON", "failCheck is true. ");
                                    }
                                    return;
                                }

                                // success!!!
                                {
                                    // Reached only for an accepted response, so the postback
                                    // referrer is removed just once it has been delivered.
                                    PostbackManager.getInstance(context).removePostbackReferrer();

                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        ErrorLogger.debug("DEBUG_CYVIRO_JSON", "CyviroPostback.getInstance(mContext).removePostbackReferrer();");
                                    }

                                }

                                try {

                                    // The head just sent is still at index 0, and sendNextDocument
                                    // deletes it and moves on. An empty list here only means the
                                    // queue was emptied meanwhile, and a new current document is
                                    // created.
                                    if (documentNames.isEmpty()) {
                                        document = createDocument();
                                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                            Log.i("DEBUG_CYVIRO_JSON", "skip by documetNameList size is zero. ");
                                        }
                                    } else {
                                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                            Log.i("DEBUG_CYVIRO_JSON", "nextSendDocument asap called.(postion 1.**)/" + Thread.currentThread().getId());
                                        }
                                        sendNextDocument();
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(e, this);
                                }
                            }

                            @Override
                            public void onError(int resultCode, String resultMessage) {
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO_WARNING", "RESULT : (" + resultCode + "/" + resultMessage + ") ");
                                }

                                // A transport error keeps the head. After one second it is sent
                                // again, and each retry counts toward the retryCount limit.
                                sendLock = false;

                                pendingTask = null;
                                pendingTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        sendDocument();
                                    }
                                };
                                handler.postDelayed(pendingTask, 1000);
                                ErrorLogger.warn(resultMessage);
                            }

                            @Override
                            public void onTimeout(int resultCode) {
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO_SOCKET_TIMEOUT", "SocketTimeout Exception occurs. (" + CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK + ")");
                                }
                                // Unlike onError, a timeout gives up on the head. sendNextDocument
                                // runs after one second and deletes it without another attempt.
                                sendLock = false;

                                pendingTask = null;
                                pendingTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNextDocument();
                                    }
                                };
                                handler.postDelayed(pendingTask, 1000);
                            }
                        }, CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK);

                        // When the traffic limit is exceeded, the document is not posted but is
                        // handled as if sent: the head is dropped and the queue advances.
                        if (!BSTracker.FLAG_OF_TrafficLimitExceeded) {
                            // The lock is taken before execute, so a sendDocument call made while
                            // the request runs returns early.
                            sendLock = true;
                            task.execute();
                        } else {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_JSON", "This Service exceeded analytic traffic limit. Your request is skipped.");
                            }
                            sendLock = false;
                            try {

                                if (documentNames.isEmpty()) {
                                    document = createDocument();
                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        Log.i("DEBUG_CYVIRO_JSON", "skip by documetNameList size is zero. ");
                                    }
                                } else {
                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        Log.i("DEBUG_CYVIRO_JSON", "nextSendDocument asap called.(postion 2.**)/" + Thread.currentThread().getId());
                                    }
                                    sendNextDocument();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logException(e, this);
                            }

                        }

                    } catch (Exception e) {
                        // Any exception while reading or assembling the head drops that document
                        // first, then logs, so one bad file does not block the queue.
                        sendNextDocument();
                        ErrorLogger.logException(e, this);
                    }
                } else {
                    // An empty id at index 0 is handled like an empty queue: a fresh document is
                    // created.
                    document = createDocument();
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_JSON", "skip by documetNameList size is zero. ");
                    }
                }
            } else {
                //if size is  0, create empty Document
                document = createDocument();
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_JSON", "skip by documetNameList size is zero. ");
                }
            }
        } else {

            // Offline calls still prune cyviro files not modified for more than 3 hours, so the
            // directory does not grow without bound while sends are impossible.
            deleteOldFiles();

            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_JSON[SERVER->SDK]:", "Network is not connected.");
            }
        }
    }

    /**
     * most recent sending documents will be refresh ltv data
     */
    public void refreshDocuments() {
        // Rewrites the session section of every queued document with the current ltv, profile and
        // attribution values, so each document reflects the latest data.
        for (int i = 0; i < documentNames.size(); i++) {
            String docid = documentNames.get(i);
            try {
                FileInputStream fIn =
                        new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + docid
                                + ".CyviRo");
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(fIn));
                String itemData = null;
                String jsonString = "";

                while ((itemData = reader.readLine()) != null) {
                    jsonString += itemData;
                }
                reader.close();
                // An empty file ends the whole method, not just this iteration, so later documents
                // are not refreshed. IO and JSON errors are swallowed per document, and the loop
                // continues.
                if (jsonString.equalsIgnoreCase("")) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(jsonString);

                // Same three steps as refreshDocument, applied to each file in the queue rather
                // than to the in-memory document.
                JSONObject new_seg = addLtvFields(jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()));
                new_seg = addUserProfileFields(new_seg);
                new_seg = putAdFields(new_seg, false);
                jsonObject.put(DataType.TYPE_SESSION.toString(), new_seg);

                writeDocument(docid, jsonObject);
            } catch (IOException e) {

            } catch (JSONException e) {

            }
        }
    }


    /**
     * ctm 유저의 ltvt 를 반환
     *
     * @return
     */
    public int getLtvt() {
        // Total number of new visits, incremented in putSessionDefaults each time a document
        // starts a new visit.
        return documentDb.getInt("ltvt");
    }

    /**
     * ltvi, udVt 값을 세션 정보에 추가한다.
     *
     * @param script
     * @return
     */
    private JSONObject addLtvFields(JSONObject script) {
        // adding ltv total field
        try {

            // The values are read as last stored by updateLtvInterval and updateUserVisitDays. In
            // createDocument this runs after putSessionDefaults, so a new visit's updates are
            // included.
            script.put("ltvi", documentDb.getInt("ltvi"));
            script.put("udVt", documentDb.getInt("udVt"));
        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }

        return script;
    }

    /**
     * Works on the raw text, so that documents sent immediately by sendGoalData and sendClickData
     * do not count as a new visit. Null or empty input yields "", and callers check for emptiness
     * before parsing.
     */
    private String clearVisitNewFlag(String jsonString) {

        String fixedJsonString = "";
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return fixedJsonString;
            }

            // The pattern has no spaces, matching JSONObject.toString output. String.replace
            // changes every occurrence.
            if (jsonString.contains("\"visitNew\":\"Y\"")) {
                fixedJsonString = jsonString.replace("\"visitNew\":\"Y\"", "\"visitNew\":\"N\"");
            } else {
                fixedJsonString = jsonString;
            }
        } catch (Exception e) {

        }

        return fixedJsonString;
    }

    /**
     * 사용자 프로파일 및 구매 정보를 세션 정보에 추가한다.
     *
     * @param document
     * @return
     */
    private JSONObject addUserProfileFields(JSONObject document) {

        // Copies member, demographic, custom uvp, user-id and revenue totals from PreferenceStore
        // into the given object and returns that same instance.
        try {
            // adding UserProfile Field
            document.put("mbr", preferenceStore.getMember());
            document.put("memLvl", preferenceStore.getMemberLevel());
            document.put("memCd", preferenceStore.getMemberCode());

            document.put("sex", preferenceStore.getSex());
            document.put("age", preferenceStore.getAge());

            document.put("uvp1", preferenceStore.getUvp1());
            document.put("uvp2", preferenceStore.getUvp2());
            document.put("uvp3", preferenceStore.getUvp3());
            document.put("uvp4", preferenceStore.getUvp4());
            document.put("uvp5", preferenceStore.getUvp5());

            document.put("userId", preferenceStore.getUserId());

            // adding Successful Action Field
            document.put("ltrvnc", preferenceStore.getLtrvnc());
            document.put("ltrvni", preferenceStore.getLtrvni());
            document.put("udRvnc", preferenceStore.getUdRvnc());

            document.put("pdtk", preferenceStore.getString("pdtk"));
            document.put("ocmp", preferenceStore.getString("ocmp"));

        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }

        return document;
    }


    /**
     * Document 를 생성하는 곳!
     *
     * @return
     */
    public JSONObject createDocument() {
        // Builds the session section for a new document, saves it, appends its id as the newest in
        // the queue and makes it the in-memory document. The new-visit counters are updated along
        // the way through putSessionDefaults.
        try {
            Log.i("[cyviro]", "create document");

            // A pending trace reset removes the two trace lists before putAdFields copies them, so
            // the new document starts with empty traces.
            if (preferenceStore.isTraceResetPending()) {
                preferenceStore.removeValue("mat_source_trace");
                preferenceStore.removeValue("mat_campaign_trace");
                preferenceStore.clearTraceResetFlag();
            }

            // The id is "<current session>_<creation millis>". The timestamp keeps ids unique when
            // several documents belong to one session.
            String docid = sessionManager.getCurrentSession(false) + "_" + String.valueOf(System.currentTimeMillis());
            JSONObject firstDocument = new JSONObject();

            try {
                // Order matters: putSessionDefaults updates ltvt, ltvi and udVt before
                // addLtvFields reads them, and the later helpers add fields on top of the device
                // info.
                JSONObject session = buildDeviceInfo();

                session = putSessionDefaults(session, docid);
                // adding LTV Field
                session = addLtvFields(session);

                // adding UserProfile Field
                session = addUserProfileFields(session);

                // isAction false, so mat_source_trace and mat_campaign_trace are included.
                session = putAdFields(session, false);

                // mvt1~3
                session = addMvtFields(session);

                session.put("launchOptions", buildLaunchOptions());
                // Stored as a string. sendDocument reads it back with getLong to judge the
                // document's age.
                session.put("createTime", String.valueOf(System.currentTimeMillis()));

                firstDocument.put(DataType.TYPE_SESSION.toString(), session);
            } catch (JSONException e) {
                // A JSON error leaves firstDocument partly built or empty, but it is still saved,
                // queued and made current below.
                ErrorLogger.logException(e, this);
                Log.i("[cyviro]", "json exception error !!");
            }
            // With an Activity context the write runs on an AsyncTask, so the id can be queued
            // before its file exists on disk.
            saveDocumentAsync(docid, firstDocument);

            // adding ids of document

            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_CREATE_DOCUMENT", "Create Document id : " + docid);
            }

            // Appending makes this the newest document. The head, the oldest, stays the next to
            // send.
            documentNames.add(docid);
            documentDb.putStringList("DocumentTarget", documentNames);
            // added session tracking task
            sessionManager.setLastSessionId(sessionManager.getCurrentSession(false));
            // The in-memory document is the same object that was queued for writing, so later
            // changes to it before the async write can reach the file.
            this.document = firstDocument;

            return firstDocument;
        } catch (Exception e) {
            // On an unexpected exception an empty object is returned without touching
            // documentNames or the document field.
            Log.i("[cyviro]", "create document error !!");
        }

        // return empty object
        return new JSONObject();
    }

    /**
     * Returns integer value that defines visitor type by comparing last visiting time.
     */
    private int getVisitType(String visitNew) {
        // Classifies a new visit by which calendar periods have passed since the last one. It then
        // always stores new daily, weekly and monthly expiry times and sets recentVisitPtm to now,
        // for new and ongoing visits alike.
        long lastSessionTm = documentDb.getLong("recentVisitPtm");
        Calendar cal = Calendar.getInstance();
        boolean isElapsedDay = false;
        boolean isElapsedWeek = false;
        boolean isElapsedMonth = false;
        //when first session check
        if (lastSessionTm <= 0) {
            // A first-ever visit counts as a new day, week and month, so a new visit returns 3.
            isElapsedDay = isElapsedWeek = isElapsedMonth = true;
        } else {
            // Each flag is true when now (epoch ms) is past the expiry stored by the previous
            // call.
            long tTime = cal.getTimeInMillis();
            isElapsedDay = tTime > documentDb.getLong("expireTimeDaily") ? true : false;
            isElapsedWeek = tTime > documentDb.getLong("expireTimeWeekly") ? true : false;
            isElapsedMonth = tTime > documentDb.getLong("expireTimeMonthly") ? true : false;
        }
        // Written after the comparison, so the flags above reflect the previous visit's expiries.
        // Calling this before updateLtvInterval or updateUserVisitDays would make their gap nearly
        // zero.
        long expireTimeDaily = DateUtil.getExpireTime(System.currentTimeMillis() / 1000, 1);
        documentDb.putLong("expireTimeDaily", expireTimeDaily);
        long expireTimeWeekly = DateUtil.getExpireTime(System.currentTimeMillis() / 1000, 2);
        documentDb.putLong("expireTimeWeekly", expireTimeWeekly);
        long expireTimeMonthly = DateUtil.getExpireTime(System.currentTimeMillis() / 1000, 3);
        documentDb.putLong("expireTimeMonthly", expireTimeMonthly);
        long recentTime = System.currentTimeMillis() / 1000;
        documentDb.putLong("recentVisitPtm", recentTime);

        // Example: a new visit whose day expired but not its week or month gives 1. Day and week
        // expired gives 2. All three gives 3. Day and month without week gives 4. Any other mix,
        // or an ongoing visit, gives 0.
        if (visitNew.equalsIgnoreCase("Y")) {
            if (isElapsedDay && !isElapsedWeek && !isElapsedMonth) {
                return 1;
            } else if (isElapsedDay && isElapsedWeek && !isElapsedMonth) {
                return 2;
            } else if (isElapsedDay && isElapsedWeek && isElapsedMonth) {
                return 3;
            } else if (isElapsedDay && !isElapsedWeek && isElapsedMonth) {
                return 4;
            }
        }

        return 0;
    }

    /**
     * Compacts a page queue. Records with at most four fields are summed into a running summary
     * {vtTz, vs, csPV}, and longer records are kept as they are. The summary is flushed before
     * each long record and at the end.
     */
    private JSONArray mergePages(JSONArray pageArray) {

        JSONArray newPageArray = new JSONArray();

        // The first summary is seeded from stored values, so counts saved in DocumentDB are added
        // into this document. An empty stored vtTz falls back to the current one.
        String vtTz = documentDb.getString("vtTz");
        if (vtTz.length() == 0) {
            vtTz = AppConfig.getCurrentVtTz();
        }

        int vs = documentDb.getInt("vs");// visit cnt
        int csPV = documentDb.getInt("csPV");// view cnt
        JSONObject tempMainelement = new JSONObject();
        try {
            tempMainelement.put("vtTz", vtTz);
            tempMainelement.put("vs", vs);
            tempMainelement.put("csPV", csPV);

            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject inObject = (JSONObject) pageArray.get(i);
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " original : " + inObject.toString());
                }
                // Field count is the only test. A short record must carry vtTz, vs and csPV, or
                // getString/getInt throws and the method returns what it has built so far.
                if (inObject.length() > 4) {
                    // Summaries with csPV 0 are dropped, even if vs is non-zero. Example: seed vs
                    // 1, csPV 2; input [short {vs 0, csPV 1}, long, short {vs 1, csPV 3}] gives
                    // [{vs 1, csPV 3}, long, {vs 1, csPV 3}].
                    if (tempMainelement.getInt("csPV") != 0) {
                        newPageArray.put(tempMainelement);
                    }
                    newPageArray.put(inObject);
                    // After a long record the summary restarts from zero with the current vtTz,
                    // not from the stored seed.
                    tempMainelement = new JSONObject();
                    tempMainelement.put("vtTz", AppConfig.getCurrentVtTz());
                    tempMainelement.put("vs", 0);
                    tempMainelement.put("csPV", 0);
                } else {
                    // The latest short record's vtTz replaces the summary's, while vs and csPV
                    // accumulate.
                    tempMainelement.put("vtTz", inObject.getString("vtTz"));
                    tempMainelement.put("vs", tempMainelement.getInt("vs") + inObject.getInt("vs"));
                    tempMainelement.put("csPV", tempMainelement.getInt("csPV") + inObject.getInt("csPV"));
                }
            }
            if (tempMainelement.getInt("csPV") != 0) {
                newPageArray.put(tempMainelement);
            }

        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " before : " + pageArray.toString());
                Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " after : " + newPageArray.toString());
            }
        }
        return newPageArray;
    }

    /**
     * refresh document my object, is refresh ltv data
     *
     * @return jsonObject
     */
    public JSONObject refreshDocument() {
        // Refreshes the in-memory document's session with current ltv, profile and attribution
        // values and writes it under the newest id. With no document it returns null.
        try {
            if (this.document != null) {
                JSONObject new_seg = addLtvFields(this.document.getJSONObject(DataType.TYPE_SESSION.toString()));
                new_seg = addUserProfileFields(new_seg);
                new_seg = putAdFields(new_seg, false);
                this.document.put(DataType.TYPE_SESSION.toString(), new_seg);
                // currentDocumentId creates a document when the queue is empty, and that also
                // replaces this.document with the new one.
                writeDocument(currentDocumentId(), this.document);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }

        return this.document;
    }

    /**
     * Writes on an AsyncTask when the context is an Activity, otherwise on the calling thread. In
     * the async case the caller returns before the file exists.
     */
    private void saveDocumentAsync(final String documentId, final JSONObject jsonObject) {
        if (context instanceof Activity) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    writeDocument(documentId, jsonObject);
                    return null;
                }
            }.execute();
        } else {
            writeDocument(documentId, jsonObject);
        }
    }

    /**
     * Returns "Y" once per weekly period, on the first new visit after the stored
     * expireTimeWeeklyMs has passed, and then stores the next expiry. Ongoing visits and visits
     * within the period return "N" without moving the expiry.
     */
    private String checkWeeklyVisit(String visitNew) {
        String result = "N";

        try {
            // Reads recentVisitPtm before getVisitType overwrites it. putSessionDefaults calls
            // this method first for that reason.
            long lastSessionTm = documentDb.getLong("recentVisitPtm");
            Calendar cal = Calendar.getInstance();
            boolean expired = false;

            //when first session check
            if (lastSessionTm <= 0) {
                expired = true;
            } else {
                long tTime = cal.getTimeInMillis();
                // Uses its own key expireTimeWeeklyMs, separate from getVisitType's
                // expireTimeWeekly, so the two weekly checks do not reset each other.
                if (tTime > documentDb.getLong("expireTimeWeeklyMs")) {
                    expired = true;
                }
            }

            if (visitNew.equalsIgnoreCase("Y") && expired) {
                long nextRunTime = DateUtil.getNextWeeklyExpireTime(System.currentTimeMillis() / 1000);
                documentDb.putLong("expireTimeWeeklyMs", nextRunTime);

                result = "Y";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends one goal record right away, using the head document's session as the envelope. The
     * queue and the head's file are not changed, apart from the reset that follows an
     * advertising-ID change. The callbacks only log or hand the response to ServerResponseHandler,
     * without retrying.
     */
    public boolean sendGoalData(Map<String, Object> refMap) {
        String documentId = "";

        try {
            if (!NetworkUtil.isConnected(this.context)) {
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_GOAL_DATA", "Network is not connected.");
                }
                return false;
            }

            String url = sessionManager.getConfig().getServerUrl();
            // Without a queued document there is no session to attach the goal to, so nothing is
            // sent.
            if (documentNames == null || documentNames.size() <= 0) {
                return false;
            } else {
                documentId = documentNames.get(0);
            }

            if (documentId == null || documentId.equals("")) {
                return false;
            }

            try {
                FileInputStream fIn =
                        new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + documentId
                                + ".CyviRo");
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(fIn));
                String itemData = null;
                String jsonString = "";
                try {
                    while ((itemData = reader.readLine()) != null) {
                        jsonString += itemData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                        fIn.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (jsonString.equalsIgnoreCase("")) {
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_GOAL_DATA", "jsonString is empty.");
                    }
                    return false;
                }
                // visitNew is forced to "N" in the text, so this extra request does not count as
                // another new visit.
                JSONObject jsonObject = new JSONObject(clearVisitNewFlag(jsonString));

                try {
                    // Same advertising-ID change handling as in sendDocument. If this call sees
                    // "Y" first, it resets the flag and every queued file, and sendDocument will
                    // then see "N".
                    String aidChangeFlag = preferenceStore.getString("aidChange");
                    Log.d("[cyviro]", "sendGoalDataImmediately");
                    Log.d("[cyviro]", "aidChange -> " + aidChangeFlag);
                    if (aidChangeFlag.equals("Y")) {
                        jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "Y");
                        //initialize
                        PreferenceStore.getInstance(context).putString("aidChange", "N");
                        resetAdData(jsonObject);
                        resetDocumentsAdData(documentNames);
                        Log.d("[cyviro]", "reset ad jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()));
                    } else {
                        Log.d("[cyviro]", "jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "N").toString());
                    }
                } catch (Exception e) {
                    Log.e("[cyviro]", "adid change check error", e);
                }

                // The caller's map becomes one record with the sdk and app version, the current
                // vtTz and the head's id. It replaces any goal array already in the head's
                // content.
                JSONObject newObj = addSdkVersion(new JSONObject(refMap));
                newObj.put("vtTz", AppConfig.getCurrentVtTz());
                newObj.put("documentId", documentId);
                JSONArray jsarray = new JSONArray();
                jsarray.put(newObj);
                jsonObject.put(DataType.TYPE_GOAL.toString(), jsarray);

                // The current page's goal data is cleared as soon as the request is built, before
                // any response, so these goals are not queued a second time.
                BSTracker.getInstance().getCurrentPageMap().clearGoalMapData();

                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_JSON_GOAL[SDK->SERVER]:", jsonObject.toString());
                }

                // Unencoded copy for ServerResponseHandler. The request body is the encoded form
                // of the same text.
                final String document = jsonObject.toString();

                HttpRequestTask task = new HttpRequestTask(url, sessionManager.getConfig().getRequestKey(), PayloadEncoder.encode(jsonObject.toString()), HttpRequestTask.Method.POST, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON_GOAL_THREAD(toDoInBackground):", String.valueOf(Thread.currentThread().getId()));
                        }
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON_GOAL[SERVER->SDK]:", jsonObject.toString());
                        }

                        ServerResponseHandler.handle(jsonObject.toString(), document);

                    }

                    @Override
                    public void onError(int resultCode, String resultMessage) {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_WARNING(GOAL)", "RESULT : (" + resultCode + "/" + resultMessage + ") ");
                        }
                    }

                    @Override
                    public void onTimeout(int resultCode) {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_SOCKET_TIMEOUT(GOAL)", "SocketTimeout Exception occurs. (" + CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK + ")");
                        }

                    }
                }, CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK);
                task.execute();


                // Every path in this method returns false, including after the request has been
                // started.
                return false;


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Rewrites each queued document file with its attribution fields blanked by resetAdData. An
     * empty file ends the loop early. An exception such as an absent file reaches the outer catch
     * and stops the remaining rewrites.
     */
    private void resetDocumentsAdData(ArrayList<String> documentList) {
        try {
            if (documentList == null || documentList.isEmpty()) {
                return;
            }

            for (String docId : documentList) {
                String jsonString = "";
                FileInputStream fis = new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + docId
                        + ".CyviRo");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                String itemData = null;
                while ((itemData = reader.readLine()) != null) {
                    jsonString += itemData;
                }
                reader.close();

                if (TextUtils.isEmpty(jsonString)) {
                    return;
                }

                // resetAdData also clears the attribution preferences again on each call, which
                // makes no difference after the first document.
                JSONObject root = resetAdData(new JSONObject(jsonString));

                FileOutputStream fOut;

                OutputStreamWriter osw = null;
                BufferedWriter bWriter = null;
                //delete prev document
                try {
                    // Opening the FileOutputStream truncates the file, and the cleared JSON then
                    // replaces the whole content.
                    fOut = new FileOutputStream(context.getFilesDir().getPath() + "/cyviro/" + docId
                            + ".CyviRo");
                    osw = new OutputStreamWriter(fOut);
                    bWriter = new BufferedWriter(osw);
                    bWriter.write(root.toString());
                    // Flush the data and close writers
                    bWriter.flush();
                    bWriter.close();
                    osw.close();
                    fOut.close();
                } catch (IOException ex) {
                    Log.e("[cyviro]", "io excetpion", ex);
                } catch (Exception e) {
                    Log.e("[cyviro]", "file write error", e);
                }
            }

        } catch (Exception e) {
            Log.e("[cyviro]", "reset document list");
        }
    }

    /**
     * Stamps each element in place with addSdkVersion. Elements that are not objects throw, are
     * logged, and stay as they were.
     */
    private JSONArray addSdkVersions(JSONArray pageArray) {
        for (int i = 0; i < pageArray.length(); i++) {
            try {
                pageArray.put(i, addSdkVersion(pageArray.getJSONObject(i)));
            } catch (JSONException e) {
                ErrorLogger.printException(e);
            }
        }
        return pageArray;
    }

    /**
     * Document 를 지움
     *
     * @param fileName
     */
    private void removeDocumentFiles(String fileName) {

        // Deletes the document's action queue files and the document file. Along the way it prunes
        // stale CyviRo preference files and old cyviro/ files.
        try {
            // Prunes preference files not modified for more than 3 hours and old cyviro files,
            // then deletes the given document's goal, page, revenue and push queue files and the
            // document file itself.
            File ff;
            Date currentTime;
            Date lastModDate;
            // On Android the shared_prefs directory sits next to files under the app's data
            // directory, so this relative path reaches the preference XML files.
            String sharedPreferencePath = context.getFilesDir().getPath() + "/../shared_prefs/";

            currentTime = new Date();
            ff = new File(sharedPreferencePath);
            File[] fileList = ff.listFiles();
            long diff;
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    File s = fileList[i];
                    // The named stores hold the session, the document list, the profile, the main
                    // preferences and postbacks. They are kept whatever their age.
                    if (s.getName().equalsIgnoreCase("BS_SESSION.CyviRo.xml")) {
                        continue;
                    }
                    if (s.getName().equalsIgnoreCase("DocumentDB.CyviRo.xml")) {
                        continue;
                    }
                    if (s.getName().equalsIgnoreCase("profileDB.CyviRo.xml")) {
                        continue;
                    }
                    if (s.getName().equalsIgnoreCase("BS_INSIGHT_PREFRENCE.xml")) {
                        continue;
                    }

                    // Don't remove Postback DB
                    if (s.getName().equalsIgnoreCase("postbackDB.CyviRo.xml")) {
                        continue;
                    }

                    // Only the SDK's own "CyviRo.xml" preference files are touched.
                    if (!s.getName().endsWith("CyviRo.xml")) {
                        continue;
                    }

                    lastModDate = new Date(s.lastModified());
                    diff = currentTime.getTime() - lastModDate.getTime();
                    // Same 3-hour rule as deleteOldFiles. Example: a preference file untouched for
                    // 5 hours is deleted, and one written an hour ago stays.
                    if (diff > sessionTimeoutMs) { // delete over 3hour
                        try {
                            s.delete();
                        } catch (Exception e) {
                            ErrorLogger.logException(e, this);
                        }
                    }
                }
            }

            // Clears cyviro files older than 3 hours before the given document's own files are
            // removed.
            deleteOldFiles();

            // delete action files and the document file
            try {
                File d = null;

                // The double slash matches how readQueueFile builds these paths: "/cyviro/" +
                // "/GOAL_FILE" + id.
                d = new File(context.getFilesDir().getPath() + "/cyviro//GOAL_FILE" + fileName + ".CyviRo");
                // File.delete returns false instead of throwing when the file does not exist, so a
                // document without some queue files passes through quietly.
                d.delete();

                d = new File(context.getFilesDir().getPath() + "/cyviro//PAGES_FILE" + fileName + ".CyviRo");
                d.delete();

                d = new File(context.getFilesDir().getPath() + "/cyviro//REVENUE_FILE" + fileName + ".CyviRo");
                d.delete();

                d = new File(context.getFilesDir().getPath() + "/cyviro//PUSH_FILE" + fileName + ".CyviRo");
                d.delete();

                d = new File(context.getFilesDir().getPath() + "/cyviro/" + fileName + ".CyviRo");
                d.delete();

                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_REMOVE_DOCUMENT", context.getFilesDir().getPath() + "/cyviro//GOAL_FILE" + fileName + ".CyviRo");
                }

                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_REMOVE_DOCUMENT", context.getFilesDir().getPath() + "/cyviro//PAGES_FILE" + fileName + ".CyviRo");
                }

                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_REMOVE_DOCUMENT", context.getFilesDir().getPath() + "/cyviro//REVENUE_FILE" + fileName + ".CyviRo");
                }
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_REMOVE_DOCUMENT", context.getFilesDir().getPath() + "/cyviro//PUSH_FILE" + fileName + ".CyviRo");
                }
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_REMOVE_DOCUMENT", context.getFilesDir().getPath() + "/cyviro/" + fileName + ".CyviRo");
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, this);
            }

        } catch (Exception e) {
            ErrorLogger.logException(e, this);
        }
    }


    /**
     * action 큐 파일을 읽어 JSONArray 로 반환
     *
     * @param actionId
     * @param fileName
     */
    private JSONArray readQueueFile(String actionId, String fileName) {
        // Drains one action queue file into a JSONArray. Each entry is peeked and removed, so the
        // entries are consumed from the file as they are read.
        JSONArray jArray = new JSONArray();

        // Example: actionId "/GOAL_FILE" and id "abc" give ".../cyviro//GOAL_FILEabc.CyviRo".
        // removeDocumentFiles uses the same double-slash form.
        String pageFileName = context.getFilesDir().getPath() + "/cyviro/" + actionId + fileName + ".CyviRo";

        try {
            ByteQueue targetQueue = new ByteQueue(new File(pageFileName));
            if (targetQueue.isEmpty()) {
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " targetQueue is Empty : " + pageFileName);
                }

            }
            // Entries are read in queue order, oldest first, so the array keeps the order in which
            // actions were recorded.
            while (targetQueue.isEmpty() == false) {
                byte[] b = targetQueue.peek();
                targetQueue.remove();
                if (b != null && b.length > 0) {
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " targetQueue's byte is not null  : " + new String(b));
                    }
                    // An entry that does not parse becomes an empty object rather than being
                    // dropped, so the array keeps one element per stored entry.
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(new String(b));
                    } catch (JSONException e) {
                        ErrorLogger.logException(e, this);
                        jsonData = new JSONObject();
                    }
                    jArray.put(jsonData);
                } else {
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_JSON_MERGEPAGES", " targetQueue's byte is null  : " + pageFileName);
                    }
                }
            }

        } catch (IOException e) {
            // On an IOException the records read so far are returned. They have already been
            // removed from the queue.
            ErrorLogger.logException(e, this);
        }

        return jArray;
    }

    /**
     * Adds the visit fields to a new session. For a new visit it first updates the stored totals:
     * ltvt, ltvi and udVt. The order of calls matters because getVisitType overwrites
     * recentVisitPtm.
     */
    private JSONObject putSessionDefaults(JSONObject session, String documentId) {
        try {
            // SessionManager decides for this document id whether it starts a new visit ("Y").
            // Every counter update below depends on that answer.
            String visitNew = sessionManager.resolveVisitNew(documentId);
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_SESSION_TIME", "putSessionDefault called.(  documentId : " + documentId + ", visitNew : " + visitNew + ")");
            }
            int ltvt = documentDb.getInt("ltvt");
            if (visitNew.equalsIgnoreCase("Y")) {
                ltvt++;
                documentDb.putInt("ltvt", ltvt);
                // The first-ever new visit (ltvt becomes 1) resets the lifetime revenue counters,
                // so earlier values do not carry over.
                if (ltvt == 1) {
                    //reset initial recvnc field
                    preferenceStore.resetLtrvnc();
                    preferenceStore.resetLtrvni();
                }

                // Both helpers read the previous recentVisitPtm. They must run before getVisitType
                // below, which replaces it with now.
                updateLtvInterval();

                updateUserVisitDays();
            }

            session.put("responseTp", "json");

            // For an ongoing visit this is the stored total, not incremented.
            session.put("ltvt", ltvt); // Saving Total Count of Session on DB


            session.put("sid", sessionManager.getSession(false));
            session.put("slotNo", sessionManager.getAppSlotNo(sessionManager.getCurrentSession(false)));
            session.put("visitNew", visitNew);
            session.put("vtTz", sessionManager.getVtTz(sessionManager.getCurrentSession(false)));
            // Runs before getVisitType for the same reason: it also reads the previous
            // recentVisitPtm.
            session.put("isWfUs", checkWeeklyVisit(visitNew));
            session.put("isUniVt", getVisitType(visitNew));
            session.put("profileId", getPackageName2());
        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        }

        return session;
    }

    /**
     * Copies the stored attribution values (mat, iat, WA, utm, fb, crm, referrer and deep-link
     * fields) into the session and returns it. Absent values come back as whatever PreferenceStore
     * returns for a missing key.
     */
    private JSONObject putAdFields(JSONObject session, boolean isAction) {
        try {
            session.put("mat_source", preferenceStore.getString("mat_source"));
            session.put("mat_medium", preferenceStore.getString("mat_medium"));
            session.put("mat_kwd", preferenceStore.getString("mat_kwd"));
            session.put("mat_campaign", preferenceStore.getString("mat_campaign"));
            session.put("mat_affiliate", preferenceStore.getString("mat_affiliate"));
            session.put("mat_affiliate_sub", preferenceStore.getString("mat_affiliate_sub"));

            // mat_uptime and mat_upsid are set by putInstallData when the referrer carries
            // mat_period, and are sent as _wtUpdTime and _wtUpdSid.
            session.put("_wtUpdTime", preferenceStore.getLong("mat_uptime"));
            session.put("_wtInstallBegin", preferenceStore.getLong("_wtInstallBegin"));
            session.put("_wtUpdSid", preferenceStore.getString("mat_upsid"));

            // The trace lists are added only when isAction is false. Every call in this class
            // passes false.
            if (!isAction) {
                session.put("mat_source_trace", preferenceStore.getTrace("mat_source_trace"));
                session.put("mat_campaign_trace", preferenceStore.getTrace("mat_campaign_trace"));
            }

            session.put("WACampaign", preferenceStore.getString("WACampaign"));
            session.put("WASource", preferenceStore.getString("WASource"));
            session.put("WAApp", preferenceStore.getString("WAApp"));
            session.put("WAClassification", preferenceStore.getString("WAClassification"));
            session.put("WAAd", preferenceStore.getString("WAAd"));
            session.put("WALocation", preferenceStore.getString("WALocation"));
            session.put("WAKeyword", preferenceStore.getString("WAKeyword"));

            session.put("iat_source", preferenceStore.getString("iat_source"));
            session.put("iat_medium", preferenceStore.getString("iat_medium"));
            session.put("iat_kwd", preferenceStore.getString("iat_kwd"));
            session.put("iat_campaign", preferenceStore.getString("iat_campaign"));
            session.put("iat_affiliate", preferenceStore.getString("iat_affiliate"));
            session.put("iat_affiliate_sub", preferenceStore.getString("iat_affiliate_sub"));
            session.put("convTp", preferenceStore.getInt("convTp"));


            session.put("fb_source", preferenceStore.getString("fb_source"));

            session.put("utm_campaign", preferenceStore.getString("utm_campaign"));
            session.put("utm_content", preferenceStore.getString("utm_content"));
            session.put("utm_medium", preferenceStore.getString("utm_medium"));
            session.put("utm_source", preferenceStore.getString("utm_source"));
            session.put("utm_term", preferenceStore.getString("utm_term"));
            session.put("gclid", preferenceStore.getString("gclid"));

            // 外部媒体用CRM
            session.put("icmp", preferenceStore.getString("icmp"));
            session.put("icmp_trace", preferenceStore.getString("icmp_trace"));
            session.put("ocmp", preferenceStore.getString("ocmp"));

            // sessionReferrer is written by the install branch of sendDocument's onSuccess, so
            // documents created after an install response carry it.
            session.put("sessionReferrer", preferenceStore.getString("sessionReferrer"));
            session.put("openedDL", preferenceStore.getString("openedDL"));
            session.put("installIR", preferenceStore.getString("installIR"));

            session.put("latestGcmpid", preferenceStore.getString("latestGcmpid"));

        } catch (JSONException e) {
            ErrorLogger.logException(e, this);
        } catch (Exception e) {
            Log.e("[cyviro]", "set json error", e);
        }

        return session;
    }

    /****************** Public Methods For Outer Use *****************/

    /**
     * 마지막 document의 이름을 반환해주는 곳
     *
     * @param context
     * @return
     */
    public static String getLastDocumentId(Context context) {
        // load
        KeyValueStore db = new KeyValueStore(context, "DocumentDB");
        // Reads the persisted list through a new store instead of the singleton's list, so it
        // works before getInstance is called but only sees ids already saved.
        ArrayList<String> documentIds = db.getStringList("DocumentTarget");

        // An empty or absent list yields "". Otherwise the newest id is returned, the one that new
        // data goes to.
        if (documentIds == null || documentIds.isEmpty()) {
            return "";
        }

        return documentIds.get(documentIds.size() - 1);
    }

    /**
     * document 를 파일로 저장
     *
     * @param docid
     * @param script
     */
    void writeDocument(String docid, JSONObject script) {
        // Overwrites the whole file. The cyviro directory must already exist; otherwise the
        // write is logged and skipped.
        try {
            // Called from the send path, the refresh methods and saveDocumentAsync, so it may run
            // on an AsyncTask background thread as well as on the caller's thread.
            FileOutputStream fOut;
            fOut = new FileOutputStream(context.getFilesDir().getPath() + "/cyviro/" + docid
                    + ".CyviRo");

            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            BufferedWriter bWriter = new BufferedWriter(osw);
            bWriter.write(script.toString());
            bWriter.flush();
            bWriter.close();
            osw.close();
            fOut.close();
        } catch (FileNotFoundException e) {
            ErrorLogger.logException(e, this);
        } catch (IOException e) {
            ErrorLogger.logException(e, this);
        }
    }

    /**
     * Lazy, unsynchronized creation: the first caller's context and SessionManager stay in use for
     * the life of the process.
     */
    public static DocumentManager getInstance(Context context, SessionManager session) {
        if (instance == null) {
            instance = new DocumentManager(context, session);
        }
        return instance;
    }

    /**
     * put install data
     * @param map
     */
    public void putInstallData(Map<String, String> map) {
        // Copies the attribution keys present in a parsed referrer into PreferenceStore. Keys not
        // in the map keep their stored values. The values reach documents through putAdFields when
        // a document is created or refreshed.
        try {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO", "DocumentManager.putInstallData : " + map.toString());
            }

            // Example: a map with only utm_source and mat_medium updates utm_source, mat_medium
            // and iat_medium, and leaves every other stored key as it was.
            if (map.containsKey("utm_campaign")) {
                preferenceStore.putString("utm_campaign", map.get("utm_campaign"));
            }
            if (map.containsKey("utm_source")) {
                preferenceStore.putString("utm_source", map.get("utm_source"));
            }
            if (map.containsKey("utm_medium")) {
                preferenceStore.putString("utm_medium", map.get("utm_medium"));
            }
            if (map.containsKey("utm_term")) {
                preferenceStore.putString("utm_term", map.get("utm_term"));
            }
            if (map.containsKey("utm_content")) {
                preferenceStore.putString("utm_content", map.get("utm_content"));
            }
            if (map.containsKey("gclid")) {
                preferenceStore.putString("gclid", map.get("gclid"));
            }

            // mat_* values are mirrored into the matching iat_* keys. Campaign and source are also
            // appended to their trace lists, which keep a history rather than only the latest
            // value.
            if (map.containsKey("mat_campaign")) {
                preferenceStore.putString("mat_campaign", map.get("mat_campaign"));
                preferenceStore.putString("iat_campaign", map.get("mat_campaign"));
                preferenceStore.appendTrace("mat_campaign_trace", map.get("mat_campaign"));
                preferenceStore.putString("iat_campaign", map.get("mat_campaign"));
            }

            if (map.containsKey("mat_source")) {
                preferenceStore.putString("mat_source", map.get("mat_source"));
                preferenceStore.putString("iat_source", map.get("mat_source"));
                preferenceStore.appendTrace("mat_source_trace", map.get("mat_source"));
            }

            if (map.containsKey("mat_medium")) {
                preferenceStore.putString("mat_medium", map.get("mat_medium"));
                preferenceStore.putString("iat_medium", map.get("mat_medium"));
            }

            if (map.containsKey("mat_kwd")) {
                preferenceStore.putString("mat_kwd", map.get("mat_kwd"));
                preferenceStore.putString("iat_kwd", map.get("mat_kwd"));
            }

            if (map.containsKey("mat_affiliate")) {
                preferenceStore.putString("mat_affiliate", map.get("mat_affiliate"));
                preferenceStore.putString("iat_affiliate", map.get("mat_affiliate"));
            }

            if (map.containsKey("mat_affiliate_sub")) {
                preferenceStore.putString("mat_affiliate_sub", map.get("mat_affiliate_sub"));
                preferenceStore.putString("iat_affiliate_sub", map.get("mat_affiliate_sub"));
            }

            if (map.containsKey("mat_period")) {
                // Records when and in which session the period-bearing referrer arrived.
                // putAdFields sends these as _wtUpdTime (epoch ms) and _wtUpdSid.
                preferenceStore.putLong("mat_uptime", Calendar.getInstance().getTimeInMillis());
                // Uses the SessionManager singleton rather than the sessionManager field, so the
                // session id comes from that shared instance.
                preferenceStore.putString("mat_upsid", SessionManager.getInstance(context, AppConfig.getInstance(context)).getCurrentSession(false));
                preferenceStore.putInt("mat_period", DateUtil.parseInt(map.get("mat_period")));
            }

            // The WA keys are stored only in PreferenceStore and not mirrored elsewhere.
            // resetAdData clears them on an advertising-ID change.
            if (map.containsKey("WACampaign")) {
                preferenceStore.putString("WACampaign", map.get("WACampaign"));
            }

            if (map.containsKey("WASource")) {
                preferenceStore.putString("WASource", map.get("WASource"));
            }

            if (map.containsKey("WAApp")) {
                preferenceStore.putString("WAApp", map.get("WAApp"));
            }

            if (map.containsKey("WAClassification")) {
                preferenceStore.putString("WAClassification", map.get("WAClassification"));
            }

            if (map.containsKey("WAAd")) {
                preferenceStore.putString("WAAd", map.get("WAAd"));
            }

            if (map.containsKey("WALocation")) {
                preferenceStore.putString("WALocation", map.get("WALocation"));
            }

            if (map.containsKey("WAKeyword")) {
                preferenceStore.putString("WAKeyword", map.get("WAKeyword"));
            }


        } catch (Exception e) {
            ErrorLogger.logException(e, this);
        }
    }

    /**
     * Insight 시퀀스를 추적하기 위한 데이터를 남기기 위해 서버에 리퀘스트를 사용하는 곳
     */
    public boolean sendClickData(JSONObject refMap) {
        // Sends one click record right away, using the head document's session with visitNew
        // forced to "N", without changing the queue. Unlike sendGoalData, it leaves the current
        // page's data untouched.
        String documentId = "";

        try {
            if (!NetworkUtil.isConnected(this.context)) {
                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_CLICK_DATA", "Network is not connected.");
                }
                return false;
            }

            String url = sessionManager.getConfig().getServerUrl();

            // The head (oldest) document provides the envelope, not the newest one, matching
            // sendGoalData.
            if (documentNames != null && documentNames.size() > 0) {
                documentId = documentNames.get(0);
            } else {
                documentId = "";
            }

            if (documentId == null || documentId.equals("")) {
                return false;
            }

            try {
                FileInputStream fIn =
                        new FileInputStream(context.getFilesDir().getPath() + "/cyviro/" + documentId
                                + ".CyviRo");
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(fIn));
                String itemData = null;
                String jsonString = "";
                try {
                    while ((itemData = reader.readLine()) != null) {
                        jsonString += itemData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                        fIn.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jsonString.equalsIgnoreCase("")) {
                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_CLICK_DATA", "jsonString is empty.");
                    }
                    return false;
                }
                // An advertising-ID change seen here resets the flag and every queued file, as in
                // sendGoalData and sendDocument.
                JSONObject jsonObject = new JSONObject(clearVisitNewFlag(jsonString));

                try {
                    String aidChangeFlag = preferenceStore.getString("aidChange");
                    Log.d("[cyviro]", "sendClickDataImmediately");
                    Log.d("[cyviro]", "aidChange -> " + aidChangeFlag);
                    if (aidChangeFlag.equals("Y")) {
                        jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "Y");
                        //initialize
                        PreferenceStore.getInstance(context).putString("aidChange", "N");
                        resetAdData(jsonObject);
                        resetDocumentsAdData(documentNames);
                        Log.d("[cyviro]", "reset ad jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()));
                    } else {
                        Log.d("[cyviro]", "jsonObject -> " + jsonObject.getJSONObject(DataType.TYPE_SESSION.toString()).put("aidChange", "N").toString());
                    }
                } catch (Exception e) {
                    Log.e("[cyviro]", "adid change check error", e);
                }


                List<Object> jsonArraylist = new ArrayList<Object>();
                jsonArraylist.add(refMap);
                // The caller's object becomes the only element of the click array, replacing any
                // clicks in the head's content for this request.
                jsonObject.put(DataType.TYPE_CLICK.toString(), new JSONArray(jsonArraylist));

                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_JSON_CLICK[SDK->SERVER]:", jsonObject.toString());
                }

                final String document = jsonObject.toString();

                // The callbacks only log or pass the response to ServerResponseHandler. There is
                // no retry, no sendLock, and no queue change.
                HttpRequestTask task = new HttpRequestTask(url, sessionManager.getConfig().getRequestKey(), PayloadEncoder.encode(jsonObject.toString()), HttpRequestTask.Method.POST, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON_CLICK_THREAD(toDoInBackground):", String.valueOf(Thread.currentThread().getId()));
                        }
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_JSON_CLICK[SERVER->SDK]:", jsonObject.toString());
                        }

                        ServerResponseHandler.handle(jsonObject.toString(), document);

                    }

                    @Override
                    public void onError(int resultCode, String resultMessage) {

                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_WARNING(CLICK)", "RESULT : (" + resultCode + "/" + resultMessage + ") ");
                        }

                    }

                    @Override
                    public void onTimeout(int resultCode) {
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO_SOCKET_TIMEOUT(CLICK)", "SocketTimeout Exception occurs. (" + CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK + ")");
                        }

                    }
                }, CyviRoCore.SOCKET_TIMEOUT_WITH_RESTTASK);
                task.execute();
                // Returns false even after the request has been started. A failure before this
                // point also ends in false.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
