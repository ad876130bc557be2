package com.mm.neopanicguard.neopg.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Subclass that supplies RegistryActivity's server API before the parent's onCreate sets its root
 * URL, and runs the registration and the profile updates on one serial background thread, so each
 * update sees the id and hash that the call before it stored. Start this class rather than the
 * base one.
 */
public final class RegistryActivity_
    extends RegistryActivity
{

    /**
     * Serial key shared by the registration and the profile updates: their tasks run one at a
     * time, in the order they were queued.
     */
    private final static String SERIAL_ = "registration";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        apiAction = new ServerApiAction_(this);
    }

    public static RegistryActivity_.IntentBuilder_ intent(Context context) {
        return new RegistryActivity_.IntentBuilder_(context);
    }

    public static RegistryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RegistryActivity_.IntentBuilder_(fragment);
    }

    public static RegistryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RegistryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    void sendUserRegistrationData(final UserData userData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, SERIAL_) {


            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserRegistrationData(userData);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendUserProfileUpdate(final String info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, SERIAL_) {


            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(info);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendUserProfileUpdate(final AboutUser userData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, SERIAL_) {


            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(userData);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendUserProfileUpdate(final VehicleData data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, SERIAL_) {


            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(data);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegistryActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegistryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RegistryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RegistryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
