/*
 * Acts as a short-lived trampoline activity: it reads a tag extra, launches a target for the
 * "open_uri" tag and finishes in the same onCreate call. The launched activity runs in a new task,
 * and this one finishes whatever the tag or the launch result.
 */
package com.bririlix.dateconvert.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bririlix.dateconvert.AppUtils;
import com.bririlix.dateconvert.R;

import app.prefs.Logger;
import app.services.PersianDateRef;

public class MyJsonActivity extends Activity {

    int retryCount = 0;
    String tag = "";
    int flags = 0;
    boolean finished = false;

    void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested in every case except a device on API 26 whose target SDK check in
        // AppUtils returns true.
        if (AppUtils.isTargetSdkAbove26() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // Without a tag there is nothing to launch, so the activity closes before any layout is
        // set.
        if (!intent.hasExtra("tag")) {
            finishActivity();
            return;
        }
        String tagValue = intent.getStringExtra("tag");
        setContentView(R.layout.json_activity);
        if (tagValue.equals("open_uri"))
        {
            String packageName = intent.getStringExtra("packageName");
            String url = intent.getStringExtra("uri");
            Intent mainActivityIntent;
            // open_main_class takes priority: the uri and packageName are then ignored, and the
            // class held by PersianDateRef is opened.
            if (intent.getBooleanExtra("open_main_class", false))
            {
                mainActivityIntent = new Intent(this, PersianDateRef.fromPersianClass);
            } else {
                mainActivityIntent = new Intent(Intent.ACTION_VIEW);
                // The view intent is pinned to packageName only when that app is installed;
                // otherwise any app able to handle the uri may open it.
                if (CommonUtils.isPackageInstalled(this, packageName))
                    mainActivityIntent.setPackage(packageName);
                mainActivityIntent.setData(Uri.parse(url));
            }
            // NO_HISTORY and NEW_TASK keep the target out of this activity's back stack, since
            // this activity finishes at once.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try
            {
                Logger.logVerbose("AAA", "open uri==" + url);
                startActivity(mainActivityIntent);
            } catch (Exception e)
            {
                // A failed launch, such as no app able to handle the uri, is only logged before
                // the activity finishes.
                e.printStackTrace();
            }
        }
        finishActivity();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
