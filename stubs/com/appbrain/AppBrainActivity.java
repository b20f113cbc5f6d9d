/*
 * Shows a fixed label on dark blue, ignores the intent's extras and loads no ad.
 */
package com.appbrain;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the ad SDK's ad activity: a plain full-screen ad closed by its Close button. */
public class AppBrainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(13, 71, 161));
        TextView text = new TextView(this);
        text.setText("AppBrain ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(28);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
    }
}
