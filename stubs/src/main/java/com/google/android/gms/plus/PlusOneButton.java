// Stand-in for the Play services PlusOneButton: a plain view, as there is no Google+ here.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

public final class PlusOneButton extends View {

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
    }

    /**
     * Listener ignored, unlike the real button.
     */
    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
    }

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}
