package com.brivator.MSGSend;

import a.b.e.b_2;

public class SmsSender extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
