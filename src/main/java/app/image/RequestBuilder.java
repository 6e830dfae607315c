package app.image;

import android.content.Context;

import d.b.a.Glide;
import d.b.a.i_2;
import d.b.a.j_2;
import d.b.a.o.n;
import d.b.a.o.s;
import d.b.a.o.u.k_2;
import d.b.a.o.w.c.m;
import d.b.a.s.g_2;

/**
 * Overrides mirror RequestOptions: each casts to RequestBuilder, so a parent call that returns
 * another type fails with ClassCastException.
 */
public class RequestBuilder<TranscodeType> extends i_2<TranscodeType> implements Cloneable {

    public RequestBuilder(Glide glide, j_2 manager,
                          Class<TranscodeType> transcodeClass, Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @Override
    public d.b.a.s.a B(boolean flag) {
        return (RequestBuilder) super.B(flag);
    }

    @Override
    public i_2 C(g_2 value) {
        return (RequestBuilder) super.C(value);
    }

    @Override
    public i_2 D_2(d.b.a.s.a options) {
        return (RequestBuilder) super.D_2(options);
    }

    @Override
    public i_2 J(Integer resourceId) {
        return (RequestBuilder) super.J(resourceId);
    }

    @Override
    public i_2 K(Object value) {
        // K and L both funnel into M, so any model type takes the same path.
        return (RequestBuilder) M(value);
    }

    @Override
    public i_2 L(String model) {
        return (RequestBuilder) M(model);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return (RequestBuilder) super.clone();
    }

    public RequestBuilder<TranscodeType> withPriority(int value) {
        // Same call as r(int), but declared to return RequestBuilder, so callers need no cast.
        return (RequestBuilder) super.r(value);
    }

    @Override
    public d.b.a.s.a a(d.b.a.s.a options) {
        // Routes through D_2 rather than the parent's a, so both entry points apply options the
        // same way.
        return (RequestBuilder) super.D_2(options);
    }

    @Override
    public d.b.a.s.a c() {
        // Always applies the fixed pair m.c and a new d.b.a.o.w.c.i_2; nothing from the caller
        // changes it.
        return (RequestBuilder) z(m.c, new d.b.a.o.w.c.i_2());
    }

    @Override
    public d.b.a.s.a d() {
        return (RequestBuilder) super.d();
    }

    @Override
    public d.b.a.s.a e_5() {
        // Copying goes through clone(), so e_5 and clone share one copy path.
        return clone();
    }

    @Override
    public d.b.a.s.a f(Class clazz) {
        return (RequestBuilder) super.f(clazz);
    }

    @Override
    public d.b.a.s.a g(k_2 strategy) {
        return (RequestBuilder) super.g(strategy);
    }

    @Override
    public d.b.a.s.a h(m transformation) {
        return (RequestBuilder) super.h(transformation);
    }

    @Override
    public d.b.a.s.a i(int value) {
        return (RequestBuilder) super.i(value);
    }

    @Override
    public d.b.a.s.a k() {
        // Sets the flag and returns this builder itself, skipping the parent's k.
        t = true;
        return this;
    }

    @Override
    public d.b.a.s.a l() {
        return (RequestBuilder) super.l();
    }

    @Override
    public d.b.a.s.a m() {
        return (RequestBuilder) super.m();
    }

    @Override
    public d.b.a.s.a n() {
        return (RequestBuilder) super.n();
    }

    @Override
    public d.b.a.s.a p(int size) {
        // Square size: p(64) is the same as q(64, 64).
        return (RequestBuilder) q(size, size);
    }

    @Override
    public d.b.a.s.a q(int width, int height) {
        return (RequestBuilder) super.q(width, height);
    }

    @Override
    public d.b.a.s.a r(int value) {
        return (RequestBuilder) super.r(value);
    }

    @Override
    public d.b.a.s.a s(d.b.a.g_2 priority) {
        return (RequestBuilder) super.s(priority);
    }

    @Override
    public d.b.a.s.a u(n option, Object value) {
        return (RequestBuilder) super.u(option, value);
    }

    @Override
    public d.b.a.s.a v(d.b.a.o.m transformation) {
        return (RequestBuilder) super.v(transformation);
    }

    @Override
    public d.b.a.s.a w(boolean flag) {
        return (RequestBuilder) super.w(flag);
    }

    @Override
    public d.b.a.s.a x(s transformation) {
        return (RequestBuilder) y(transformation, true);
    }
}
