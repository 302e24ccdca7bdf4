/*
 * Binds to SinchService through the application context as soon as the activity is created, so the
 * binding is owned by the app and not by this one activity. When the service connects, its binder
 * is kept and the no-argument onServiceConnected hook runs, which is where subclasses start
 * working with it. Before that, and after a disconnect, getSinchServiceInterface returns null.
 */
package calling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * An activity bound to SinchService; subclasses act in onServiceConnected.
 */
public abstract class BaseActivity extends Activity implements ServiceConnection {

    private SinchService.SinchServiceInterface sinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it is not yet running; the connection callbacks
        // come back to this activity as the ServiceConnection.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because SinchService.onBind always returns its SinchServiceInterface
        // binder.
        sinchServiceInterface = (SinchService.SinchServiceInterface) service;
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sinchServiceInterface = null;
    }

    protected void onServiceConnected() {
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return sinchServiceInterface;
    }
}
