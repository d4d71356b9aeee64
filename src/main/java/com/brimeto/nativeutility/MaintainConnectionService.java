/*
 * Pings a URL from a background job to keep a connection alive until a stop is requested or a time
 * or failure limit is reached. startKeepAlive writes the interval into a static field and enqueues
 * a work intent. onHandleWork then runs the ping-and-sleep loop on the job's worker thread. The
 * synchronized running flag is the only link between them: stopKeepAlive clears it, and the loop
 * sees this on its next check.
 */
package com.brimeto.nativeutility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MaintainConnectionService extends JobIntentService {

    /**
     * Task IDs carried in the taskID extra; onHandleWork does nothing for 0 or any value not
     * listed here.
     */
    static final int JOB_START_ALIVE = 1000;
    static final int JOB_KILL_ALIVE = 2000;
    static final int JOB_SERVICE_ID = 23656;
    
    /**
     * Touched only through the synchronized accessors below, so the worker thread sees a stop set
     * from another thread.
     */
    static boolean m_isRunning = false;

    /**
     * Milliseconds, set by startKeepAlive before enqueueing and read by the loop on every pass, so
     * a later start call also changes the sleep of a loop already running.
     */
    static int m_jobInterval;
    
    public static synchronized void setRunning(boolean isrunning){
        m_isRunning = isrunning;
    }

    public static synchronized boolean isRunning(){
        return m_isRunning;
    }

    /**
     * Seconds become milliseconds here, e.g. jobInterval 30 and MaxTimeout_sec 120 give 30000 and
     * 120000.
     */
    public static void startKeepAlive(String pingTo, int jobInterval, int MaxTimeout_sec) {
        m_jobInterval = jobInterval * 1000;
        Intent jobWork = new Intent();
        jobWork.putExtra("maxTimeout", MaxTimeout_sec * 1000);
        jobWork.putExtra("taskID", JOB_START_ALIVE);
        jobWork.putExtra("target_url", pingTo);
        enqueueWork(UnityPlayer.currentActivity, jobWork, JOB_SERVICE_ID);
    }

    /**
     * Only clears the flag; a running loop exits once its current ping and sleep have finished.
     */
    public static void stopKeepAlive(){
        Log.w("Connection", "stopKeepAlive TO stopKeepAlive " + (isRunning()? "true" : "false"));
        if (!isRunning()){
            return;
        }

        setRunning(false);
    }

    static void enqueueWork(Context context, Intent work, int jobID) {
        enqueueWork(context, MaintainConnectionService.class, jobID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // An intent with no taskID extra reads as 0 and is ignored.
        int task = intent.getIntExtra("taskID",0);
        if(task == 0){
            return;
        }

        if (task == JOB_KILL_ALIVE){
            setRunning(false);
            stopSelf(JOB_SERVICE_ID);
            return;
        }

        if (task == JOB_START_ALIVE){
            setRunning(true);

            String pingURL = intent.getStringExtra("target_url");


            int max_tries = 3;
            int tries = 0;
            int maxTimeout = intent.getIntExtra("maxTimeout", 120000); // 2 minutes unless given
            int timePassed = 0;

            // The loop ends when the flag is cleared, when the summed time reaches maxTimeout, or
            // when failures pass max_tries. Failures are never reset, so with max_tries 3 the
            // fourth failed ping ends it, whether or not the failures came in a row.
            while (timePassed < maxTimeout && isRunning()) {

                if (tries > max_tries)
                    break;

                if (!isRunning())
                {
                    stopSelf(JOB_SERVICE_ID);
                    break;
                }


                boolean isOK = false;
                long begin = SystemClock.elapsedRealtime();

                try {
                    isOK = pingURI(pingURL);

                    // The sleep shares the ping's try block, so each pass lasts roughly the ping
                    // time plus m_jobInterval; an interrupt cuts the sleep short, and that pass
                    // still counts.
                    Thread.sleep(m_jobInterval);
                } catch (InterruptedException ex) {
                    // ignore
                }
                
                
                if (!isOK) {
                    tries++;
                }
                
                // keep track of time passed while this has been alive
                long difference =  SystemClock.elapsedRealtime() - begin;
                // With interval 30000, maxTimeout 120000 and fast pings, timePassed goes 30000,
                // 60000, 90000, 120000, so about four pings run before the loop ends.
                timePassed += difference;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // --------------------------------------------  Connection ------------------------------
    boolean pingURI(String url) {

        HttpURLConnection urlc = null;
        // Returns true only for a 2xx status; a bad URL, an I/O error or any other status falls
        // through to the failure toast and false, and the finally block disconnects even on the
        // success return.
        try {
            URL test = new URL(url);
            urlc = (HttpURLConnection) test.openConnection();
            urlc.setRequestProperty("User-Agent", "com.BriroLio.KingOfCrabs");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(15000);
            urlc.connect();

            Log.d("Connection", "Ping returned" + urlc.getResponseCode());

            // successful
            if (urlc.getResponseCode() >= 200 && urlc.getResponseCode() <= 299){
                toast(" Ping Successful");
                return true;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlc != null)
                urlc.disconnect();
        }

        toast(" Ping FAILED");
        return false;
    }

    /**
     * Bound to the looper of the thread that first initializes this class; toast posts through it
     * instead of showing the Toast from the worker thread.
     */
    static final Handler mHandler = new Handler();

    // Helper for showing tests
    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MaintainConnectionService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
