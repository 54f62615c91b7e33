/*
 * Reports the device as online when a DNS lookup for a fixed host name finishes within three
 * seconds.
 */
package com.brivator.MSGSend.utils;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class NetworkChecker {

    public static boolean isOnline() {
        boolean isOnline;
        // The DNS lookup runs on its own thread, so the calling thread's policy stays as it is, and
        // the caller waits for it three seconds at most, under the five that make a screen not respond.
        FutureTask<InetAddress> lookup = new FutureTask<>(new Callable<InetAddress>() {
            @Override
            public InetAddress call() throws Exception {
                return InetAddress.getByName("google.com");
            }
        });
        new Thread(lookup).start();
        try {
            // A timeout, interruption or failed lookup all land in the catch and give false; after
            // a timeout the lookup thread keeps running on its own.
            InetAddress ipAddr = lookup.get(3, TimeUnit.SECONDS);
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
