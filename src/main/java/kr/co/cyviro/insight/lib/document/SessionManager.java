/*
 * Keeps a small rolling set of analytics session ids. Each id is backed by its own KeyValueStore
 * named after the id. A shared "BS_SESSION" store holds the id list, appId, the current and last
 * session ids and a traffic-limit flag. A session stays current while its stored "lastTime"
 * expiry, in epoch seconds, is later than now; once it passes, getCurrentSession calls
 * createSession, which registers the new id, resets SessionForWise and asks InsightService to send
 * transactions. checkVisitNew compares the current id with the id saved through setLastSessionId
 * to answer "Y" or "N".
 */
package kr.co.cyviro.insight.lib.document;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import kr.co.cyviro.insight.CyviRoCore;
import kr.co.cyviro.insight.lib.config.AppConfig;
import kr.co.cyviro.insight.lib.util.DateUtil;
import kr.co.cyviro.insight.lib.util.KeyValueStore;
import kr.co.cyviro.insight.lib.util.SessionForWise;
import kr.co.cyviro.insight.service.InsightService;

public class SessionManager {

    private static SessionManager instance;

    private KeyValueStore sessionDb = null;
    /**
     * Per-session stores keyed by session id; each id in sessionIds gets an entry either in the
     * constructor or in createSession, and a lookup by any other id returns null.
     */
    private HashMap<String, KeyValueStore> sessionDbs = null;
    private AppConfig config;
    /**
     * Ordered oldest to newest; the last element is what getCurrentSession and extendSessionTime
     * treat as the current session.
     */
    private ArrayList<String> sessionIds;

    Context context;

    /**
     * 생성자
     * 쉐어드 프리퍼런스에서 세션 목록을 읽어온다.
     */
    private SessionManager(Context ctx, AppConfig config) {


        context  = ctx;
        this.config = config;

        sessionDb = new KeyValueStore(ctx, "BS_SESSION");
        sessionDbs = new HashMap<String, KeyValueStore>();
        sessionIds = sessionDb.getListString("sessions");


        if(sessionDb != null)
        {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_SESSION_TIME", "SESSION DB : " + sessionDb.getAll().toString());
            }
        }

        //세션 너무 많아지는거 방지.. 최대 2개만.. 쌓이지 않게
        if(sessionIds.size() > 2) {
            // Drops the oldest ids from the front until two remain and clears each dropped
            // session's store, so five saved ids lose the first three; the trimmed list is only
            // written back to "sessions" the next time createSession saves it.
            while( sessionIds.size() > 2) {
                String sessionId = sessionIds.get(0);
                sessionIds.remove(0);
                new KeyValueStore(ctx, sessionId).clear();
            }
        }
        // Opens a store for each remaining id so later lookups in sessionDbs find it.
        for(int i=0; i<sessionIds.size(); i++) {
            String sessionId = sessionIds.get(i);
            sessionDbs.put(sessionId, new KeyValueStore(ctx, sessionId));
        }

        // An empty list means no session was ever saved, so a fresh appId and session are made
        // before any getter reads the last element.
        if(sessionIds.size() == 0){
            //없는 경우는 없어야 함.
            resetSession();
        }
    }

    /**
     * Builds the single instance lazily; only the first call's context and config are kept, and
     * later arguments are ignored.
     */
    public static SessionManager getInstance(Context ctx, AppConfig config) {
        if(instance == null) {
            instance = new SessionManager(ctx, config);
        }
        return instance;
    }

    public String getCurrentSession(boolean isReadOnly) {
        // lastTime holds an expiry, not a last-access time: createSession sets it to now plus the
        // timeout. For example, now 1000 and timeout 1800 give 2800, so calls before second 2800
        // reuse this id.
        String sessionId = sessionIds.get(sessionIds.size()-1);
        KeyValueStore sessionDb = sessionDbs.get(sessionId);
        Long lastTime = sessionDb.getLong("lastTime");
        Long now = System.currentTimeMillis()/1000;
        if(lastTime > now) {
            // When the flag is true the expiry slides to now plus the timeout; when false the id
            // is returned without touching the expiry.
            if(isReadOnly) {
                //세션 연장.
                now = now + AppConfig.getInstance(context).getSessionTimeout();
                sessionDb.putLong("lastTime", now.longValue());
                if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_SESSION_TIME", "getSession called.(true)(" + lastTime + "-->" + now +")");
                }
            }
            else {
                if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_SESSION_TIME", "getSession called.(false)!!!! ");
                }
            }
            return sessionId;
        }
        else {
            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_SESSION_TIME", "new Create Session!!!");
            }
            // Once the expiry has passed, a new session is appended and becomes the last element.
            return createSession();
        }
    }

    public String getLastSessionId() {
        return sessionDb.getString("lastSessionID");
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * The id must be one held in sessionDbs, otherwise the lookup is null and reading from it
     * throws.
     */
    public String getVtTz(String sessionId) {
        KeyValueStore sessionDb = sessionDbs.get(sessionId);
        return sessionDb.getString("vtTz");
    }

    public void setTrafficLimitChecked(boolean isChecked) {
        sessionDb.putBoolean("lastTrafficLimitCheckState", isChecked);
    }

    public int getAppSlotNo(String sessionId) {
        KeyValueStore crrSessionDb = sessionDbs.get(sessionId);
        return sessionDbs.get(sessionId).getInt("appSlotNo");
    }

    public void applyLaunchingSourceData()
    {
        try
        {
            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO", "applyLaunchingSourceData : finished.");
            }
        }
        catch(Exception ex){}
    }


    /**
     * 세션이 변경 되었나?
     * 현제의 세션과 이전 세션이 다른지 체크하면 됨.
     * return Y or N
     */
    public String getVisitNew(String documentKey) {
        return checkVisitNew(documentKey, false);
    }

    /**
     * The last-session id is set to "_", so the next checkVisitNew sees it differ from the new
     * UUID session and answers "Y".
     */
    public void resetSession() {
        String appId = UUID.randomUUID().toString();
        sessionDb.putString("appId", appId);
        sessionDb.putString("lastSessionID", "_");
        createSession();
    }

    /**
     * 세션값이 필요한 경우
     * 세션 연장. 있으면.
     */
    public String getSession(boolean isReadOnly) {
        String sessionId = getCurrentSession(isReadOnly);
        KeyValueStore sessionDb = sessionDbs.get(sessionId);
        Long lastTime = sessionDb.getLong("lastTime");

        return sessionId;
    }
    /**
     * Returns 0 instead of throwing when the id has no store, because the exception from the null
     * lookup is caught.
     */
    public Long getLastTime(String sessionId) {
        Long lastTime = 0L;
        try {
            KeyValueStore sessionDb = sessionDbs.get(sessionId);
            lastTime = sessionDb.getLong("lastTime");
        }
        catch (Exception ex) {

        }
        return lastTime;
    }

    //세션 시간 연장.. 필요한 경우. 펑션 호출 시점에.
    public void extendSessionTime(long addTime) {
        try {
            String sessionId = sessionIds.get(sessionIds.size()-1);
            KeyValueStore sessionDb = sessionDbs.get(sessionId);
            Long lastTime = sessionDb.getLong("lastTime");
            Long now = System.currentTimeMillis()/1000;
            // Only an unexpired session is extended, and addTime is added to the existing expiry
            // rather than to now, so expiry 2800 with addTime 600 becomes 3400; an expired session
            // is left for getCurrentSession to replace.
            if(lastTime > now) {
                //세션 연장.
                Long extendedTime = lastTime + addTime;
                sessionDb.putLong("lastTime", extendedTime.longValue());
                if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_SESSION_TIME", "extensionOfSessionTime called.(" + lastTime +"-->" + extendedTime +")");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String createSession() {
        Log.i("[cyviro]", "createsession");
        long now = System.currentTimeMillis()/1000;
        String sessionId = "";
        try {
            Long lastTime = now + AppConfig.getInstance(context).getSessionTimeout();
            UUID uuid = UUID.randomUUID();
            sessionId = uuid.toString();
            KeyValueStore sessionDb = new KeyValueStore(context, sessionId);
            sessionDb.putLong("lastTime", lastTime.longValue());
            sessionDb.putString("vtTz", AppConfig.getTimeZone());
            int appSlotNo = config.getAppSlotCount();
            // Picks a slot from the id's hash modulo the slot count, negating negative hashes
            // first; the minus binds before %, so a hash of -7 with 4 slots gives 7 % 4 = 3.
            appSlotNo = (sessionId.hashCode() < 0 ? -sessionId.hashCode() % appSlotNo : sessionId.hashCode() % appSlotNo);
            sessionDb.putInt("appSlotNo", appSlotNo);

            // The id is added to both the list and the map before the list is saved, which keeps
            // the rule that each listed id has a store.
            sessionIds.add(sessionId);
            sessionDbs.put(sessionId, sessionDb);

            this.sessionDb.putString("currentSessionID", sessionId);
            this.sessionDb.putListString("sessions", sessionIds);

            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", "createSession ! .(" + DateUtil.formatTime(now) +" > " + DateUtil.formatTime(lastTime.longValue())+")");
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", "NEW SESSION ID! .(" + sessionId + ")");
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", "createSession-newSession! .(" + sessionDb.getAll().toString()+")");
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", "add session sessions : " + sessionIds.toString());
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", "createSession ! .(" + sessionDbs.toString()+")");
            }

            SessionForWise.getInstance().reset();
            SessionForWise.getInstance().applySessionData(context);

            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_CREATE_SESSION", " SessionForWise.applySessionData called");
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when the setup above threw. A failure to start the service is only logged, and
        // the id is still returned; it is "" if the exception came before the UUID was made.
        Intent intent = new Intent( context, InsightService.class);
        intent.setAction("SEND_TRANSACTION");
        try {
            context.startService(intent);
        }catch (Exception ex){
            Log.e("Cyviro", "createSession");
            Log.e("Cyviro", "ACTION : SEND_TRANSACTION");
        }

        return sessionId;
    }

    /**
     * 세션변화를 체크하는데, 현재 세션이 마지막 세션과 다른 경우 Y를.. 같은 경우엔 N을 준다.
     * 세션에 문서키가 없으면 저장한다.
     */
    public String checkVisitNew(String documentKey, boolean isReadOnly) {
        //Y 또는 N으로 해야 함. (신규방문자 여부)
        String lastSessionId = getLastSessionId();
        // Passing false means this check never slides the expiry, though it still creates a new
        // session when the current one has expired.
        String currentSessionId = getCurrentSession(false);

        if(CyviRoCore.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO_VISITNEW", "getVisitNew called.(" + lastSessionId +"-->" + currentSessionId +")");
        }
        Log.i("[cyviro]", "getVisitNew");
        Log.i("[cyviro]", "last session id : " + lastSessionId);
        Log.i("[cyviro]", "current session id : " + currentSessionId);

        String visitNew;
        // Differing ids mean the visit belongs to a new session, so each page gets "Y" for as long
        // as the saved last-session id differs from the current one.
        if(lastSessionId.equalsIgnoreCase(currentSessionId) == false) {
            // 신규방문자는 페이지별이 아닌 해당 세션별로 Y값이여야함.
            // 한번이라도 신규로 Y가 되었다면 이후 페이지들도 Y로 삽입이 되어야함
            KeyValueStore sessionDb = sessionDbs.get(currentSessionId);
            String documentKeyId = sessionDb.getString("DOCUMENT_ID");

            // Only the first document key seen in the session is stored, and only when isReadOnly
            // is false; later keys leave it unchanged and do not change the "Y" answer.
            if(documentKeyId.equalsIgnoreCase("")) {
                //해당 페이지 url 저장
                if(isReadOnly == false) {
                    sessionDb.putString("DOCUMENT_ID", documentKey);
                    if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_VISITNEW", "getVisitNew called.(isReadyOnly false).");
                    }
                }
            }
            else if(documentKeyId.equalsIgnoreCase(documentKey) == false){
                if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                    Log.i("DEBUG_CYVIRO_VISITNEW", " why it is a N???? ");
                }
            }

            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_VISITNEW", " (documentKeyId : " + documentKeyId + ", documentId : " + documentKey + ")");
                Log.i("DEBUG_CYVIRO_VISITNEW", "TinyDB ( " + sessionDb.getAll().toString()+")");
                Log.i("DEBUG_CYVIRO_VISITNEW", "sessionDB.( " + this.sessionDb.getAll().toString()+")");
            }
            visitNew = "Y";
        }
        else {
            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_VISITNEW", " lastSessionID != currentSessionID).");
            }
            visitNew = "N";
        }

        Log.i("[cyviro]", "isVisitNew : " + visitNew);

        return visitNew;
    }

    public void setLastSessionId(String sessionId) {
        sessionDb.putString("lastSessionID", sessionId);
    }

}
