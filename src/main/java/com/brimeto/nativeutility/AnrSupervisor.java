/*
 * Runs one supervising runnable on a four-thread pool. start submits it only when it reports
 * stopped and otherwise calls unstopp, holding the runnable's monitor while it checks and acts.
 */
package com.brimeto.nativeutility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnrSupervisor {
    private ExecutorService mExecutor =  Executors.newFixedThreadPool(4);
    private final AnrSupervisorRunnable
            mSupervisor = new AnrSupervisorRunnable();

    synchronized public void start(){
        synchronized (mSupervisor){
            if(mSupervisor.isStopped()){
                mExecutor.execute(mSupervisor);
            } else{
                mSupervisor.unstopp();
            }
        }
    }

    synchronized public void stop(){
        mSupervisor.stop();
    }
}
