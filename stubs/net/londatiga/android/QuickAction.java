package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;


/**
 * Stand-in for the QuickAction popup library (not served): a popup window under its anchor that
 * lists the added items; a tap on one reports its action id and closes the popup.
 */
public class QuickAction {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int ANIM_REFLECT = 4;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow window;
    private Typeface typeface;
    private int textSize = 14;
    private int animStyle;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.rgb(55, 71, 79));
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    /** Typeface of the item titles. */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Text size of the item titles, in sp. */
    public void setTextSize(int sizeSp) {
        this.textSize = sizeSp;
    }

    public void addActionItem(ActionItem item) {
        final int pos = track.getChildCount();
        TextView view = new TextView(context);
        view.setText(item.getTitle());
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSize);
        if (typeface != null) view.setTypeface(typeface);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablePadding(pad);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(this, pos, item.getActionId());
            window.dismiss();
        });
        track.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the popup under the anchor view. */
    public void show(View anchor) {
        // Only ANIM_REFLECT picks an animation here (the dialog one). Any other value gives -1,
        // the platform's default popup animation, not the library's grow styles.
        window.setAnimationStyle(animStyle == ANIM_REFLECT ? android.R.style.Animation_Dialog : -1);
        // Always drops below the anchor with no arrow, while the library's QuickAction places
        // itself above or below by free space and points an arrow at the anchor.
        window.showAsDropDown(anchor);
    }

    /** Animation style of the next shows. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }
}
