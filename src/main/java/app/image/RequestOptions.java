package app.image;

import d.b.a.g_2;
import d.b.a.o.n;
import d.b.a.o.s;
import d.b.a.o.u.k_2;
import d.b.a.o.w.c.m;
import d.b.a.s.h_2;

/**
 * Each override calls the parent and casts the result to RequestOptions, so a parent returning any
 * other type fails here with ClassCastException.
 */
public final class RequestOptions extends h_2 implements Cloneable {

    @Override
    public d.b.a.s.a B(boolean flag) {
        return (RequestOptions) super.B(flag);
    }

    public RequestOptions withOptions(d.b.a.s.a<?> options) {
        return (RequestOptions) super.a(options);
    }

    @Override
    public d.b.a.s.a a(d.b.a.s.a options) {
        return (RequestOptions) super.a(options);
    }

    @Override
    public d.b.a.s.a b() {
        return (RequestOptions) super.b();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through e_5 instead of Object.clone, so the copy gets the same RequestOptions
        // cast as every other override.
        return (RequestOptions) super.e_5();
    }

    @Override
    public d.b.a.s.a e_5() {
        return (RequestOptions) super.e_5();
    }

    @Override
    public d.b.a.s.a f(Class clazz) {
        return (RequestOptions) super.f(clazz);
    }

    @Override
    public d.b.a.s.a g(k_2 strategy) {
        return (RequestOptions) super.g(strategy);
    }

    @Override
    public d.b.a.s.a h(m transformation) {
        return (RequestOptions) super.h(transformation);
    }

    @Override
    public d.b.a.s.a i(int value) {
        return (RequestOptions) super.i(value);
    }

    @Override
    public d.b.a.s.a k() {
        // Sets the flag directly and returns this same instance, without going through the
        // parent's k.
        t = true;
        return this;
    }

    @Override
    public d.b.a.s.a l() {
        return (RequestOptions) super.l();
    }

    @Override
    public d.b.a.s.a m() {
        return (RequestOptions) super.m();
    }

    @Override
    public d.b.a.s.a n() {
        return (RequestOptions) super.n();
    }

    @Override
    public d.b.a.s.a q(int width, int height) {
        return (RequestOptions) super.q(width, height);
    }

    @Override
    public d.b.a.s.a r(int value) {
        return (RequestOptions) super.r(value);
    }

    @Override
    public d.b.a.s.a s(g_2 priority) {
        return (RequestOptions) super.s(priority);
    }

    @Override
    public d.b.a.s.a u(n option, Object value) {
        return (RequestOptions) super.u(option, value);
    }

    @Override
    public d.b.a.s.a v(d.b.a.o.m transformation) {
        return (RequestOptions) super.v(transformation);
    }

    @Override
    public d.b.a.s.a w(boolean flag) {
        return (RequestOptions) super.w(flag);
    }

    @Override
    public d.b.a.s.a x(s transformation) {
        // Delegates to y with true instead of calling the parent's x.
        return (RequestOptions) y(transformation, true);
    }
}
