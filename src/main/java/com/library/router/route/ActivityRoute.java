/*
 * Builder around one explicit Intent for the target Activity: withParams and putExtra add extras
 * and return this for chaining, and open starts it.
 */
package com.library.router.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * 打开一个Activity的路由，参数放入Intent
 */
public class ActivityRoute {

    private final Context context;
    private final Intent intent;

    public ActivityRoute(Context context, Class<? extends Activity> target) {
        this.context = context;
        this.intent = new Intent(context, target);
    }

    public ActivityRoute withParams(Bundle bundle) {
        intent.putExtras(bundle);
        return this;
    }

    public ActivityRoute putExtra(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public void open() {
        // Needed because the context from Router is the application context, and starting an
        // Activity from outside an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
