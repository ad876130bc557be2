/*
 * Supplies the dependencies ContactsService expects and starts it through an intent builder. It
 * creates the error handler and API client before the parent's onCreate runs. It also moves
 * getContacts onto a BackgroundExecutor task, so the network fetch and deletions run off the main
 * thread. Any Throwable from that task goes to the thread's default uncaught exception handler.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ContactsService_
        extends ContactsService
{


    private void init_() {
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void onCreate() {
        // init_ must run first because ContactsService.onCreate calls apiAction.setRootUrl, which
        // would throw on a null field.
        init_();
        super.onCreate();
    }

    public static ContactsService_.IntentBuilder_ intent(Context context) {
        return new ContactsService_.IntentBuilder_(context);
    }

    void getContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ContactsService_.super.getContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<ContactsService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ContactsService_.class);
        }

    }

}
