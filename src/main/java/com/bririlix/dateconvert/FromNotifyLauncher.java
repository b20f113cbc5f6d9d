/*
 * Shows the launcher layout, then finishes at once, so the activity closes as soon as it is
 * created.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.os.Bundle;

public class FromNotifyLauncher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        finish();
    }
}
