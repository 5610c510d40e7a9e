/*
 * Tracks, per document key, how many main-thread and sub-thread records have been made, so
 * checkThreshold can tell callers whether sub-thread work has caught up. recordMainThread raises
 * the main count and stamps the time, and recordSubThread appends to the sub list. removeCheck
 * drops all three entries for a key. A separate shared counter is turned into stepped delays by
 * getNextDelay and releaseDelay. All state is static and shared by every caller.
 */
package kr.co.cyviro.insight.lib.document;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kr.co.cyviro.insight.CyviRoCore;

public class ThreadCheck {
    /**
     * Main-thread record count per key.
     */
    private static Map<String, Integer> counts = new HashMap<>();
    /**
     * Sub-thread records per key; only the list size is used, as the sub count.
     */
    private static Map<String, List<Boolean>> subCounts = new HashMap<>();
    /**
     * Time in ms of the latest main-thread record per key, used for the 30-second cutoff.
     */
    private static Map<String, Long> timestamps = new HashMap<>();
    private static AtomicLong counter = new AtomicLong(0);

    /**
     * 메인쓰레드만 체크
     */
    public static void recordMainThread(String key, int threadCount) {
        try
        {
            if(counts.containsKey(key)) {
                int threadCnt = counts.get(key);
                threadCnt++;
                counts.put(key, threadCnt);
            }
            else {
                counts.put(key, 1);
            }

            //시간 기록
            Calendar calendar = Calendar.getInstance();
            timestamps.put(key, calendar.getTimeInMillis());

            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_THREAD_CHECK", "main (  documentId : " + key + ", count : " + String.valueOf(counts.get(key)) + ")" + "/" + counts.size() );
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 체크후 false 면 돌아 가고
     * true 면 로직 실행.
     *
     * 1. 현제 메인카운트가 서브카운트보다 클때, 서브카운트을 넘었다는 의미임.
     * 2. 너무 오래걸리면 다른 스레드가 뭔가 이리저리 하다가 죽었을수 있으니 30초 이상 간격인건 인정한다
     */
    public static boolean checkThreshold(String key) {
        // Defaults to true, so a key missing from either map, or a lagging key with no timestamp,
        // lets the caller proceed.
        boolean result = true;
        try
        {

            if(counts.containsKey(key) && subCounts.containsKey(key)) {
                int threadCnt = counts.get(key);
                List<Boolean> thrCnt = subCounts.get(key);

                // Returns false only when main records outnumber sub records and the latest main
                // record is under 30 seconds old. For example, main 3 and sub 2 stamped 10 s ago
                // give false, while the same counts stamped 40 s ago give true.
                if(threadCnt > thrCnt.size()) {
                    //기록된 시간에서 30초가 지났으면 중간에서 죽은것이라 인정한다.
                    if( timestamps.containsKey(key) ) {
                        long then = timestamps.get(key);
                        Calendar calBefore = Calendar.getInstance();
                        Calendar calAfter = Calendar.getInstance();
                        calAfter.setTimeInMillis(then);
                        calAfter.add(Calendar.SECOND, 30);

                        Long currentMills = calBefore.getTimeInMillis();
                        Long beforeMills = calAfter.getTimeInMillis();

                        if(currentMills > beforeMills) {
                            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_THREAD_CHECK", "check(true-timelimit) (  documentId : " + key +
                                        ", main : " + threadCnt + ", sub : " + thrCnt.size() + ")");
                            }
                        }
                        else {
                            result = false;

                            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO_THREAD_CHECK", "check(false) (  documentId : " + key +
                                        ", main : " + threadCnt + ", sub : " + thrCnt.size() + ")");
                            }
                        }
                    }
                }
                else {
                    if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                        Log.i("DEBUG_CYVIRO_THREAD_CHECK", "check(true)  (  documentId : " + key +
                                ", main : " + threadCnt + ", sub : " + thrCnt.size() + ")");
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * docment 하나 풀나갈때 삭제시켜 줌
     */
    public static void removeCheck(String key) {
        try {
            String logStringFormat = "";
            // The log string lists which of the three maps held the key, for example "MT" when no
            // sub record was made.
            if(counts.containsKey(key)) {
                logStringFormat += "" + "M";
                counts.remove(key);
            }
            if(subCounts.containsKey(key)) {
                logStringFormat += "" + "S" ;
                subCounts.remove(key);
            }
            if(timestamps.containsKey(key)) {
                logStringFormat += "" +  "T";
                timestamps.remove(key);
            }

            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_THREAD_CHECK", "remove check (" + logStringFormat +") documentId : " + key );
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 서브쓰레드만 체크
     */
    public static void recordSubThread(String key) {
        try {
            // A key's first sub record starts a new list; later records append to the stored list.
            List<Boolean> thrCnt = new ArrayList<>();
            if(subCounts.containsKey(key)) {
                thrCnt = subCounts.get(key);
            }
            thrCnt.add(true);
            subCounts.put(key, thrCnt);
            if(CyviRoCore.FLAG_OF_PRINT_LOG) {
                Log.i("DEBUG_CYVIRO_THREAD_CHECK", "subThread (  documentId : " + key +", count : " + thrCnt.size() + ")" + "/" + subCounts.size() );
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 호출 횟수만큼 초 단위로 늘어나는 지연값(ms). 10을 넘으면 0으로 돌린다.
     */
    public static long getNextDelay() {
        // Calls that raise the counter to 1 through 10 give 1000 to 10000 ms. The counter itself
        // keeps rising past 10, so each later call returns 0 until releaseDelay brings it back to
        // 10 or below.
        long number = counter.incrementAndGet();

        if(number > 10) {
            number = 0;
        }

        return (number * 1000);
    }

    /**
     * 카운터를 줄이고 남은 값에 따른 지연값(ms)을 준다. 0보다 작으면 1초.
     */
    public static long releaseDelay() {
        long number = counter.decrementAndGet();

        // For example, counter 3 drops to 2 and gives 2000 ms; a result below zero gives 1000 ms,
        // while exactly zero gives 0.
        if(number < 0) {
            number = 1;
        }

        return (number * 1000);
    }
}
