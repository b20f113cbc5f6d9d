package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ColorDialog library (not served), under the names its caller uses: a dialog
 * with a coloured title bar, a content text (id tvContent) and a positive button.
 */
public class a_2 extends Dialog {
    /** Positive-button listener. */
    public interface f_2 {
        void a(a_2 dialog);
    }

    private int color = Color.rgb(0, 105, 92);
    private boolean animate;
    private CharSequence title = "", content = "", positiveText = "OK";
    private f_2 positiveListener;

    public a_2(Context context) {
        super(context);
    }

    /** Title bar colour; 0 keeps the default. */
    public a_2 x(int color) {
        if (color != 0) this.color = color;
        return this;
    }

    /** Whether the dialog animates in. */
    public a_2 s(boolean animate) {
        this.animate = animate;
        return this;
    }

    /** Title text. */
    public a_2 D(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Content text. */
    public a_2 w(CharSequence content) {
        this.content = content;
        return this;
    }

    /** Positive button text and listener. */
    public a_2 B(CharSequence text, f_2 listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (animate && getWindow() != null) getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setBackgroundColor(color);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        TextView contentView = new TextView(context);
        contentView.setId(R.id.tvContent);
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(pad, pad, pad, pad);
        Button positive = new Button(context);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> {
            if (positiveListener != null) positiveListener.a(this);
            else dismiss();
        });
        root.addView(titleView);
        root.addView(contentView);
        root.addView(positive);
        setContentView(root);
    }
}
