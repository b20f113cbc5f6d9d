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
 * Stand-in for the ColorDialog library's prompt dialog (not served): a dialog with a coloured
 * title bar, a content text (id tvContent) and a positive button.
 */
public class PromptDialog extends Dialog {
    public static final int DIALOG_TYPE_INFO = 0;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final int color = Color.rgb(0, 105, 92);
    private boolean animate;
    private CharSequence title = "", content = "", positiveText = "OK";
    private OnPositiveListener positiveListener;

    public PromptDialog(Context context) {
        super(context);
    }

    /** The dialog's type; only the info type is called, and it keeps the teal title bar. */
    public PromptDialog setDialogType(int type) {
        // The type is ignored in this stub, unlike ColorDialog's PromptDialog, where it picks the
        // header colour.
        return this;
    }

    /** Whether the dialog animates in. */
    public PromptDialog setAnimationEnable(boolean animate) {
        this.animate = animate;
        return this;
    }

    public PromptDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public PromptDialog setContentText(CharSequence content) {
        this.content = content;
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, OnPositiveListener listener) {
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
            if (positiveListener != null) positiveListener.onClick(this);
            else dismiss();
        });
        root.addView(titleView);
        root.addView(contentView);
        root.addView(positive);
        setContentView(root);
    }
}
