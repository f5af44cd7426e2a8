/*
 * Started as a plain service through ACTION, it schedules a persisted periodic job on itself. Each
 * job run publishes a heartbeat CHECK event, then starts the IM service tagged as KeepJob and
 * starts KeepService. KeepService in turn starts this class again through ACTION, refreshing the
 * schedule, so the two components restart each other.
 */
package com.meltara.zh.sdk.im.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.service.system.event.BeatMode;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HeartBeatEvent;

import org.meltara.zhaohu.godseye.GodsEye;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepJob extends JobService {
    public static final String ACTION = "com.meltara.zhopensdk.ACTION_KEEP_JOB";

    /**
     * A fresh id is used for each schedule; older pending jobs for this component are cancelled
     * before the new one is scheduled.
     */
    private static int jobId = 0;

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        ZLog.D("Job start");
        checkRestart();
        // false tells the scheduler the work finished inside this call, so no jobFinished call is
        // expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        ZLog.D("Job stop");
        // true asks the scheduler to retry the job when it is stopped early.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZLog.D("Job create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLog.D("Job destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLog.D("Job StartCommand");
        startSchedule();
        // With START_STICKY the system recreates the service after a kill and calls this again,
        // possibly with a null intent, which is ignored here, so the job is scheduled anew.
        return START_STICKY;
    }

    protected void checkIMService() {
        try {
            final String pkgName = getPackageName();
            final Intent i = new Intent();
            i.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
            // The tag lets the IM service tell which component woke it.
            i.putExtra("tag", ZHIMService.WAKE_TAG.KeepJob.value());
            i.setPackage(pkgName);
            startService(i);
        } catch (Throwable e) {
            // Any Throwable, such as a refused start from the background, is only printed, so
            // checkKeepService still runs.
            e.printStackTrace();
        }
    }

    protected void checkKeepService() {
        try {
            final String pkgName = getPackageName();
            final Intent i = new Intent();
            i.setAction(KeepService.ACTION);
            i.setPackage(pkgName);
            startService(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void startSchedule() {
        try {
            final ComponentName jobName = new ComponentName(this, KeepJob.class);
            final JobInfo.Builder builder = new JobInfo.Builder(jobId++, jobName);
            // 5000 ms is requested, but the system may enforce a longer minimum period; persisting
            // keeps the job across reboots.
            builder.setPeriodic(5000);
            builder.setPersisted(true);
            final JobScheduler jobSchedule = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Cancelling every pending job for this component before scheduling leaves at most one
            // of them.
            for (JobInfo pending : jobSchedule.getAllPendingJobs()) {
                if (jobName.equals(pending.getService())) {
                    jobSchedule.cancel(pending.getId());
                }
            }
            jobSchedule.schedule(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void checkRestart() {
        GodsEye.global().publish(
                GodsEye.possessOn(new HeartBeatEvent(BeatMode.CHECK))
        );

        checkIMService();

        checkKeepService();
    }
}
