package com.brivator.MSGSend.utils;

import android.os.StrictMode;

import java.net.InetAddress;

public class NetworkChecker {

    public static boolean isOnline() {
        boolean isOnline;
        // allow the DNS lookup on the calling thread
        StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(strict);
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            if (ipAddr.equals("")) {
                isOnline = false;
            } else {
                isOnline = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOnline = false;
        }
        return isOnline;
    }

}
