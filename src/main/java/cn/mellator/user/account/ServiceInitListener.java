/*
 * Callback receiving the service-start broadcast intent forwarded by ServiceInitBroadcast.
 */
package cn.mellator.user.account;

import android.content.Intent;

interface ServiceInitListener {

    void onServiceInit(Intent intent);

}
