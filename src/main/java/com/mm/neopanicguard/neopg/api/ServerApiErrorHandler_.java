/*
 * Subclass of the logging error handler that keeps a Context; each getInstance_ call builds a new
 * object, and rebind swaps the context and reruns the empty init_.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

public final class ServerApiErrorHandler_
    extends ServerApiErrorHandler
{

    private Context context_;

    private ServerApiErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static ServerApiErrorHandler_ getInstance_(Context context) {
        return new ServerApiErrorHandler_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
