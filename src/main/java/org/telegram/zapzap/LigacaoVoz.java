/*
 * Starts the calling client under the current user's username once the calling service connects,
 * after registering itself as start listener. Any exception, e.g. a null current user, is
 * swallowed, and the start success and failure callbacks do nothing.
 */
package org.telegram.zapzap;

import android.content.Context;

import calling.BaseActivity;
import calling.SinchService;

import com.sinch.android.rtc.SinchError;

import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.messenger.UserConfig;

public class LigacaoVoz extends BaseActivity implements SinchService.StartFailedListener {
    Context mContext;


    public LigacaoVoz(){
    }

    public LigacaoVoz(Context context){
        mContext = context;
    }



    @Override
    protected void onServiceConnected() {
        try {
            getSinchServiceInterface().setStartListener(this);
            TLRPC.User user = UserConfig.getCurrentUser();


            String userName = user.username;


            // Starting only when the client is not already running avoids a second start after a
            // reconnect.
            if (!getSinchServiceInterface().isStarted()) {

                FileLog.e("USERNAME SERVIÇO", userName);

                getSinchServiceInterface().startClient(userName);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStartFailed(SinchError error) {
    }

    @Override
    public void onStarted() {
    }
}
