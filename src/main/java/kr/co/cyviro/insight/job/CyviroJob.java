/*
 * Handles JobDispatcher jobs by reading the "action" string from the job's extras and routing it,
 * compared case-insensitively, to an InsightService instance. Each branch reuses
 * CyviRoCore._cyviroService when it is set and otherwise builds a fresh InsightService. The
 * install-referrer branch forwards the extras inside an Intent, and the boot and activate-alarm
 * branch is guarded by a "sendLock" flag in shared preferences. SEND_ALARM and UPDATE_DOCUMENT
 * each make one call. All work runs synchronously inside onStartJob, exceptions are printed and
 * swallowed, and the job always reports that nothing is left running.
 */
package kr.co.cyviro.insight.job;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import kr.co.cyviro.insight.CyviRoCore;
import kr.co.cyviro.insight.service.InsightService;

public class CyviroJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        // A null parameter object skips all work, and the job still returns false.
        if (jobParameters != null) {
            try {
                Bundle bundle = jobParameters.getExtras();
                if (bundle != null) {
                    String action = bundle.getString("action");

                    if (action.equalsIgnoreCase("com.android.vending.INSTALL_REFERRER")) {
                        String referrerString = (String) bundle.get("referrer");
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO", "[CyviroJobService.referrerString." + referrerString);
                        }
                        // Explicit Intent naming InsightService that carries the job's action and
                        // every extra, including referrer.
                        Intent service = new Intent(getApplicationContext(), InsightService.class);
                        service.setAction(action);
                        service.putExtras(bundle);

                        InsightService insightService;
                        // The shared instance in CyviRoCore is reused when present. Otherwise
                        // a new instance is used and is not stored back.
                        if (null != CyviRoCore._cyviroService) {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO", "CyviRoCore_cyviroService is not null.");
                            }
                            CyviRoCore._cyviroService.a(this, "CyviroJob");
                            insightService = CyviRoCore._cyviroService;
                        } else {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO", "CyviRoCore_cyviroService is null.");
                            }
                            insightService = new InsightService();
                            insightService.a(this, "CyviroJob");
                        }
                        // The Intent goes straight to the instance; nothing here calls
                        // startService, so the system does not start InsightService for it.
                        insightService.a(service);

                    } else if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || action.equalsIgnoreCase("cyviro.intent.action.ACTIVATE_ALARM")) {

                        // A private preferences file; on first use "sendLock" is absent and reads
                        // as false.
                        SharedPreferences sharedPref = getSharedPreferences("sendRetentionLockFlagForCyviro", Context.MODE_PRIVATE);

                        if (sharedPref != null) {
                            boolean sendLockBoolean = sharedPref.getBoolean("sendLock", false);

                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO", "[CyviroJobService.sendLock Boolean." + sendLockBoolean);
                            }
                            // The flag is set before the work and cleared after it, so a job that
                            // starts while another still holds it takes the skip branch below.
                            if (!sendLockBoolean) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("sendLock", true);
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so a later read in this process already
                                // sees true.
                                editor.apply();
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO", "[CyviroJobService.sendLock Boolean updated. ( true ) " + Thread.currentThread().getId());
                                }
                                InsightService insightService;
                                if (null != CyviRoCore._cyviroService) {
                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        Log.i("DEBUG_CYVIRO", "CyviRoCore_cyviroService is not null.");
                                    }
                                    // This branch calls the no-argument a() on the chosen
                                    // instance, unlike the referrer branch, which passes the job
                                    // and a tag.
                                    CyviRoCore._cyviroService.a();
                                    insightService = CyviRoCore._cyviroService;
                                } else {
                                    if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                        Log.i("DEBUG_CYVIRO", "CyviRoCore_cyviroService is null.");
                                    }
                                    insightService = new InsightService();
                                    insightService.a();
                                }

                                // The lock is cleared even when this call throws, so later runs
                                // still send.
                                try {
                                    insightService.b();
                                } finally {
                                    // Reuses the editor from above, so only the sendLock key is
                                    // changed back.
                                    editor.putBoolean("sendLock", false);
                                    editor.apply();
                                }
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    Log.i("DEBUG_CYVIRO", "[CyviroJobService.sendLock Boolean updated. ( false ) " + Thread.currentThread().getId());
                                }

                            } else {
                                if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                    // Example: a boot job and an alarm job overlap; the second
                                    // finds true and returns without calling b().
                                    Log.i("DEBUG_CYVIRO", "[CyviroJobService.sendLock is alread true. this job will be skip. ");
                                }
                            }
                        } else {
                            if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                                Log.i("DEBUG_CYVIRO", "[CyviroJobService.SharedPreferences is null for sendRetention.");
                            }
                        }
                    } else if (action.equalsIgnoreCase("SEND_ALARM")) {
                        // Unlike the branches above, no setup call on the instance comes before
                        // d().
                        InsightService insightService;
                        if (null != CyviRoCore._cyviroService) {
                            insightService = CyviRoCore._cyviroService;
                        } else {
                            insightService = new InsightService();
                        }
                        insightService.d();
                    } else if (action.equalsIgnoreCase("UPDATE_DOCUMENT")) {
                        InsightService insightService;
                        if (null != CyviRoCore._cyviroService) {
                            insightService = CyviRoCore._cyviroService;
                        } else {
                            insightService = new InsightService();
                        }
                        insightService.c();
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO", "InsightService.updateDocument() called by JobDispatcher. ");
                        }
                    } else {
                        // Unknown actions are logged and otherwise ignored.
                        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
                            Log.i("DEBUG_CYVIRO", "[CyviroJobService It is not defined request.");
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from any branch, including those from InsightService calls, are
                // printed and not rethrown.
                e.printStackTrace();
            }
        }

        // false tells the dispatcher the work is already done, because every call above ran on
        // this thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false asks the dispatcher not to retry a job that was stopped.
        return false;
    }
}
