/*
 * Runs tasks of type a on a ThreadPoolExecutor and tracks them in a HashMap so they can be stopped
 * through their d() method. The constructor picks the pool type. Callers submit through b(task) or
 * a(task, listener). Both register the task and wrap its j_3 callback first, then execute it, and
 * the wrapper removes the map entry on the a_2.d and a_2.e states. The map is guarded by this
 * object's monitor.
 */
package com.mobvista.msdk.base.common.e;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class b {

    /**
     * Held weakly so this runner does not keep the Context alive; a cleared reference is what
     * makes the a_2.b state cancel every tracked task.
     */
    WeakReference<Context> c;
    ThreadPoolExecutor a_4;
    HashMap<Long, a> b;

    public b(Context context, int i) {
        // A count of 0 is treated as 1, so b(ctx, 0) and b(ctx, 1) both run one task at a time.
        // Extra tasks wait in the unbounded deque.
        if (i == 0) {
            this.a_4 = new ThreadPoolExecutor(1, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque());
        } else {
            this.a_4 = new ThreadPoolExecutor(i, i, 15, TimeUnit.SECONDS, new LinkedBlockingDeque());
        }
        this.a_4.allowCoreThreadTimeOut(true);
        this.b = new HashMap<>();
        this.c = new WeakReference<>(context);
    }

    public b(Context context) {
        // No core threads and a SynchronousQueue: each task goes to an idle thread or starts a new
        // one, and idle threads end after 15 seconds.
        this.a_4 = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 15, TimeUnit.SECONDS, new SynchronousQueue());
        this.a_4.allowCoreThreadTimeOut(true);
        this.b = new HashMap<>();
        this.c = new WeakReference<>(context);
    }

    public final synchronized void a(a task) {
        if (task != null) {
            if (this.b.containsKey(Long.valueOf(a.c()))) {
                a running = this.b.get(Long.valueOf(a.c()));
                if (running != null) {
                    running.d();
                }
                this.b.remove(Long.valueOf(a.c()));
            }
        }
    }

    private synchronized void b(a task, a.b listener) {
        this.b.put(Long.valueOf(a.c()), task);
        // Replaces any callback already set on the task; the caller's listener still receives
        // every state after this bookkeeping.
        task.j_3 = new a.b() {
            @Override
            public final void a(int i) {
                if (i == a.a_2.d) {
                    synchronized (b.this) { b.this.b.remove(a.c()); }
                } else if (i == a.a_2.e) {
                    synchronized (b.this) { b.this.b.remove(a.c()); }
                } else if (i == a.a_2.b) {
                    // the owning context is gone, so drop every pending task
                    if (b.this.c.get() == null) {
                        b.this.a();
                    }
                }

                if (listener != null) {
                    listener.a(i);
                }
            }
        };

    }

    public final synchronized void a() {
        try {
            for (Map.Entry<Long, a> entry : this.b.entrySet()) {
                entry.getValue().d();
            }
            this.b.clear();
        } catch (Exception e) {
        }
    }

    public final void b(a task) {
        // Registration comes before execute so the wrapped callback is in place before the task
        // can report a state.
        b(task, null);
        this.a_4.execute(task);
    }

    public final void a(a task, a.b listener) {
        b(task, listener);
        this.a_4.execute(task);
    }
}
