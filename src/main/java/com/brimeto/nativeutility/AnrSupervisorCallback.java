/*
 * Records that it has run and wakes every thread waiting on its monitor; isCalled reads that flag
 * under the same lock.
 */
package com.brimeto.nativeutility;

class AnrSupervisorCallback implements Runnable {
    private boolean mCalled;

    public AnrSupervisorCallback(){}

    @Override
    synchronized public void run() {
        mCalled = true;
        notifyAll();
    }

    synchronized boolean isCalled(){
        return mCalled;
    }

}
