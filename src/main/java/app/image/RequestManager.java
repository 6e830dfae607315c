package app.image;

import android.content.Context;

import d.b.a.Glide;
import d.b.a.i_2;
import d.b.a.j_2;
import d.b.a.p.l;
import d.b.a.p.q;
import d.b.a.s.h_2;

public class RequestManager extends j_2 {

    public RequestManager(Glide glide, l lifecycle, q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    /**
     * RequestOptions instances pass through unchanged, so the parent always receives a
     * RequestOptions.
     */
    @Override
    public void t(h_2 options) {
        if (options instanceof RequestOptions) {

            super.t(options);
        } else {
            // plain options are copied into a RequestOptions before being applied

            super.t(new RequestOptions().withOptions(options));
        }
    }

    @Override
    public i_2 e(Class resClass) {
        // Every builder this manager creates is a RequestBuilder, which the casts in l, m, n, p
        // and q depend on.
        return new RequestBuilder(
                a_4, this, resClass, b);
    }

    @Override
    public i_2 l() {
        return (RequestBuilder) super.l();
    }

    @Override
    public i_2 m() {
        return (RequestBuilder) super.m();
    }

    @Override
    public i_2 n() {
        return (RequestBuilder) super.n();
    }

    @Override
    public i_2 p(Integer resId) {
        return (RequestBuilder) m().J(resId);
    }

    @Override
    public i_2 q(String url) {
        // Like p, starts from the builder returned by m.
        return (RequestBuilder) ((RequestBuilder) m()).M(url);
    }
}
