/* Stand-in for the push SDK's common service (not served): the push connection it keeps is not modelled, nothing binds. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
