package com.instabug.library.network.restapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class e implements Response.ErrorListener {

    private c b;
    private com.instabug.library.interactor.a.a_2 a;

    e(c formatter, com.instabug.library.interactor.a.a_2 callback) {
        this.b = formatter;
        this.a = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Hands a.a the status code and the body, decoded in the platform charset, when a body
        // exists; otherwise the error's own string.
        a.a((error.networkResponse != null && error.networkResponse.data != null ) ? "Status code: "+error.networkResponse.statusCode+" " + new String(error.networkResponse.data): error.toString());
    }
}
