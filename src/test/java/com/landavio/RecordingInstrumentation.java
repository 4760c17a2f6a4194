/*
 * Records every activity start the app makes, keeping its intent, the starting activity and its
 * request code, then lets Robolectric's own Instrumentation shadow carry the start out as usual.
 * Both overloads append an AppDriver.Request to the shared AppDriver.requests before delegating,
 * so the record is in place even if the start itself throws.
 */
package com.landavio;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** Robolectric's Instrumentation, telling AppDriver which activity started what, for which request. */
@Implements(Instrumentation.class)
public class RecordingInstrumentation extends ShadowInstrumentation {
    /**
     * Covers starts made by an activity itself, where the target activity is recorded as given.
     */
    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        AppDriver.requests.add(new AppDriver.Request(intent, target, requestCode));
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /** Permission requests and fragments' starts name their target. */
    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        // Here the target is named by a string, so the starting activity is taken from the context
        // when that is an Activity, and otherwise left null.
        AppDriver.requests.add(new AppDriver.Request(intent, who instanceof Activity ? (Activity) who : null, requestCode));
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
