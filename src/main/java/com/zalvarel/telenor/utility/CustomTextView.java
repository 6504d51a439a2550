package com.zalvarel.telenor.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvarel.telenor.R;

/**
 * Class extends {@link TextView} class and sets its typeface from a font asset named in the XML attributes
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor loads the font even in edit mode.
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where loading the font asset is avoided.
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public CustomTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(null);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // The font file name, or null when the XML does not set it (the default typeface stays).
            String typefaceAssetPath = a.getString(R.styleable.CustomTextView_typefaceAsset);

            if (typefaceAssetPath != null) {
                // The value is a file name under assets/fonts/, for example "x.ttf" becomes
                // "fonts/x.ttf"; a missing file makes createFromAsset throw.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typefaceAssetPath);
                setTypeface(typeface);
            }
            // The TypedArray must be recycled once its values have been read.
            a.recycle();
        }
    }
}
