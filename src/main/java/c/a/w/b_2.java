package c.a.w;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class b_2 {

    static final Scheduler a;
    static final Scheduler b;

    static {
        RxJavaPlugins.initSingleScheduler(new h_2());
        RxJavaPlugins.initComputationScheduler(new b_3());
        a = RxJavaPlugins.initIoScheduler(new c_2());
        TrampolineScheduler.instance();
        b = RxJavaPlugins.initNewThreadScheduler(new f_2());
    }

    public static Scheduler a() {
        return RxJavaPlugins.onIoScheduler(a);
    }

    public static Scheduler b() {
        return RxJavaPlugins.onNewThreadScheduler(b);
    }

    static final class b_3 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return a_2.a;
        }
    }

    static final class h_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return g_2.a;
        }
    }

    static final class f_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return e_2.a;
        }
    }

    static final class c_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return d_2.a;
        }
    }

    static final class e_2 {
        static final Scheduler a = new NewThreadScheduler();
    }

    static final class d_2 {
        static final Scheduler a = new IoScheduler();
    }

    static final class a_2 {
        static final Scheduler a = new ComputationScheduler();
    }

    static final class g_2 {
        static final Scheduler a = new SingleScheduler();
    }

}
