/*
 * Runs as a short-lived service: on creation it logs, calls showNotify and starts a worker thread
 * that waits about five seconds and then stops the service. Bound clients get a plain Binder,
 * which the worker also uses as its wait monitor.
 */
package org.telegram.zapzap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.telegram.messenger.FileLog;

public class ServiceAlarm extends Service {
	
	private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
	@Override
	public void onCreate() {
		FileLog.e("Alarme","Rodando...");
		showNotify();
		Thread thr = new Thread(null, doTask, "AlarmService_Service");
		thr.start();
	}

	@Override
	public void onDestroy() {

	}
	
	Runnable doTask = new Runnable() {
		public void run() {
			//Espera 5 segundos antes de parar o servico
			long endTime = System.currentTimeMillis() + (5 * 1000);
			// The remaining time is recomputed on each pass, so an early wakeup just waits out the
			// rest of the five seconds; exceptions from wait are ignored.
			while (System.currentTimeMillis() < endTime) {
				synchronized (binder) {
					try {
						binder.wait(endTime - System.currentTimeMillis());
					} catch (Exception e) {
					}
				}
			}
			stopSelf();
		}
	};

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showNotify(){
    
    
    }
	
}
