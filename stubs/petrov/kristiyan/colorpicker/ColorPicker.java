package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the petrov colour picker (not served): a dialog with a grid of swatches from a
 * colour array; the default colour has a thick border. With the default buttons disabled, a tap
 * on a swatch closes the dialog and reports the position and colour; otherwise the dialog has a
 * Cancel button. Leaving without a pick reports onCancel.
 */
public class ColorPicker {
    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private boolean defaultButtons = true;
    private OnFastChooseColorListener listener;
    private int defaultColor;
    private String title = "";
    private int[] colors = new int[0];
    private int columns = 5;
    private boolean round;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker disableDefaultButtons(boolean disable) {
        this.defaultButtons = !disable;
        return this;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setColors(int arrayRes) {
        TypedArray array = activity.getResources().obtainTypedArray(arrayRes);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (44 * density), margin = (int) (6 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(grid);
        // Only a Cancel button is added here, whereas the library's default buttons also include
        // OK; in both modes a tap on a swatch reports the colour at once and closes the dialog.
        if (defaultButtons) builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        final boolean[] chosen = {false};
        for (int i = 0; i < colors.length; i++) {
            final int position = i, color = colors[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            swatch.setStroke(color == defaultColor ? (int) (4 * density) : (int) density, Color.GRAY);
            View view = new View(activity);
            view.setBackground(swatch);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.setOnClickListener(v -> {
                chosen[0] = true;
                dialog.dismiss();
                if (listener != null) listener.setOnFastChooseColorListener(position, color);
            });
            grid.addView(view);
        }
        dialog.setOnDismissListener(d -> {
            if (!chosen[0] && listener != null) listener.onCancel();
        });
        dialog.show();
    }
}
