package c.a.w;

import c.a.t.g.l;
import c.a.t.g.m;

import java.util.concurrent.Callable;

public final class b_2 {

    static final c.a.m a;
    static final c.a.m b;

    static {
        c.a.v.a_2.e(new h_2());
        c.a.v.a_2.b(new b_3());
        a = c.a.v.a_2.c(new c_2());
        m.b();
        b = c.a.v.a_2.d(new f_2());
    }

    public static c.a.m a() {
        return c.a.v.a_2.a(a);
    }

    public static c.a.m b() {
        return c.a.v.a_2.b(b);
    }

    static final class b_3 implements Callable<c.a.m> {
        @Override
        public c.a.m call() {
            return a_2.a;
        }
    }

    static final class h_2 implements Callable<c.a.m> {
        @Override
        public c.a.m call() {
            return g_2.a;
        }
    }

    static final class f_2 implements Callable<c.a.m> {
        @Override
        public c.a.m call() {
            return e_2.a;
        }
    }

    static final class c_2 implements Callable<c.a.m> {
        @Override
        public c.a.m call() {
            return d_2.a;
        }
    }

    static final class e_2 {
        static final c.a.m a = new c.a.t.g.d_2();
    }

    static final class d_2 {
        static final c.a.m a = new c.a.t.g.c_2();
    }

    static final class a_2 {
        static final c.a.m a = new c.a.t.g.b_2();
    }

    static final class g_2 {
        static final c.a.m a = new l();
    }

}
