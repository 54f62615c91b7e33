/*
 * Application class whose only added behaviour is the multidex support it inherits.
 */
package com.brivator.MSGSend;

import android.support.multidex.MultiDexApplication;

public class SmsSender extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
