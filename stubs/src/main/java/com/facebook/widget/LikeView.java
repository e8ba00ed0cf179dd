// Stand-in for the Facebook SDK 3 LikeView: a plain view, as there is no Facebook here.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each setter here ignores its argument; the view shows no like button.
 */
public class LikeView extends View {

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
    }

    public void setForegroundColor(int foregroundColor) {
    }

    public void setObjectId(String objectId) {
    }

    public enum Style {
        BOX_COUNT
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    public enum HorizontalAlignment {
        RIGHT
    }
}
