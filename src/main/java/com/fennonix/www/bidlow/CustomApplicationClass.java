/*
 * Application subclass that initializes the Branch SDK once per app process, before any activity
 * starts.
 */
package com.fennonix.www.bidlow;

import android.app.Application;

import io.branch.referral.Branch;

public class CustomApplicationClass extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

    // Branch object initialization
    Branch.getAutoInstance(this);
}
}
