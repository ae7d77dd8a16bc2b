/*
 * Bound service whose binder answers every transaction by echoing the first int of the request. It
 * then writes the "openudid" string from the "openudid_prefs" preferences, or null when that key
 * is absent. Failures are logged, and the method returns true either way.
 */
package com.pelteno.insider;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply,
                                         int flags) {
                try {
                    SharedPreferences settings = getSharedPreferences("openudid_prefs", 0);

                    int pos = data.readInt();

                    reply.writeInt(pos);
                    reply.writeString(settings.getString("openudid", null));
                    return true;
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
                return true;
            }
        };
    }
}
