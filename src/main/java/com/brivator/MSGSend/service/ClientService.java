package com.brivator.MSGSend.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClientService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
