/*
 * Builds the local banner's view from a Design, which gives the orientation and button order, and
 * a DesignConfig, which gives the texts, colours and click handler. The static designs and colors
 * arrays have three and four entries, matching the design range 0 to 2 and colour range 0 to 3
 * that BannerSettings documents. verticalDesign is a vertical layout kept outside the indexed
 * array.
 */
package com.appbrain.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The local banner's designs (a headline and a button) and colour schemes. */
final class BannerDesigns {

    /**
     * Three colours: the banner background, the text of both headline and button, and the button
     * background.
     */
    static final class ColorScheme {
        final int background, text, button;

        ColorScheme(int background, int text, int button) {
            this.background = background;
            this.text = text;
            this.button = button;
        }
    }

    static final class DesignConfig {
        final String headline, buttonText;
        final ColorScheme colors;
        final int width, height;
        final View.OnClickListener onClick;

        DesignConfig(String headline, String buttonText, ColorScheme colors, int width, int height, View.OnClickListener onClick) {
            this.headline = headline;
            this.buttonText = buttonText;
            this.colors = colors;
            this.width = width;
            this.height = height;
            this.onClick = onClick;
        }
    }

    /** A layout: the orientation and whether the button leads. */
    static final class Design {
        private final int orientation;
        private final boolean buttonFirst;

        Design(int orientation, boolean buttonFirst) {
            this.orientation = orientation;
            this.buttonFirst = buttonFirst;
        }

        View createView(Context context, DesignConfig config) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(orientation);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(config.colors.background);
            // The layout and the button get the same listener, so a tap anywhere on the banner
            // counts as a click.
            layout.setOnClickListener(config.onClick);
            TextView headline = new TextView(context);
            headline.setText(config.headline);
            headline.setTextColor(config.colors.text);
            headline.setGravity(Gravity.CENTER);
            Button button = new Button(context);
            button.setText(config.buttonText);
            button.setTextColor(config.colors.text);
            button.setBackgroundColor(config.colors.button);
            button.setOnClickListener(config.onClick);
            // In a horizontal row the headline gets zero width and weight 1, so it takes whatever
            // room the button leaves; in a vertical layout both wrap their content.
            LinearLayout.LayoutParams weight = orientation == LinearLayout.HORIZONTAL
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // buttonFirst decides whether the button goes before or after the headline; e.g.
            // designs[1] puts it at the left of a horizontal row.
            if (buttonFirst) layout.addView(button);
            layout.addView(headline, weight);
            if (!buttonFirst) layout.addView(button);
            return layout;
        }
    }

    static final Design verticalDesign = new Design(LinearLayout.VERTICAL, false);
    /**
     * Index 0 and 1 are horizontal rows with the button after or before the headline; index 2 is
     * vertical.
     */
    static final Design[] designs = {
            new Design(LinearLayout.HORIZONTAL, false), new Design(LinearLayout.HORIZONTAL, true), new Design(LinearLayout.VERTICAL, false)};
    /**
     * Each scheme lists background, text colour and button colour, in that order.
     */
    static final ColorScheme[] colors = {
            new ColorScheme(Color.rgb(0, 105, 92), Color.WHITE, Color.rgb(255, 143, 0)),
            new ColorScheme(Color.WHITE, Color.rgb(33, 33, 33), Color.rgb(178, 223, 219)),
            new ColorScheme(Color.rgb(38, 50, 56), Color.WHITE, Color.rgb(30, 136, 229)),
            new ColorScheme(Color.rgb(255, 248, 225), Color.rgb(62, 39, 35), Color.rgb(255, 193, 7))};
}
