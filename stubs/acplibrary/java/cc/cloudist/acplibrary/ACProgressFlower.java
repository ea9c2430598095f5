/*
 * Stand-in for the ACProgressLite library (cc.cloudist.acplibrary), which no package registry
 * serves: a plain progress dialog, a spinner above its text, in place of the flower animation.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a plain Dialog from the Builder's settings: a spinner, then the text (when set) in
 * themeColor at textSize pixels, below a gap of textMarginTop, which also pads all four sides;
 * fadeColor fills the window background.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = builder.textMarginTop;
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(builder.context));
        if (builder.text != null) {
            TextView textView = new TextView(builder.context);
            textView.setText(builder.text);
            textView.setTextColor(builder.themeColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.textSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = builder.textMarginTop;
            layout.addView(textView, params);
        }
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.fadeColor));
        }
    }

    /**
     * direction and petalThickness shape the flower, which this stand-in does not draw.
     */
    public static class Builder {
        private final Context context;
        private int themeColor = 0xFFFFFFFF;
        private int fadeColor = 0xFF444444;
        private String text;
        private int textSize = 40;
        private int textMarginTop = 40;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder petalThickness(int petalThickness) {
            return this;
        }

        public Builder textMarginTop(int textMarginTop) {
            this.textMarginTop = textMarginTop;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
