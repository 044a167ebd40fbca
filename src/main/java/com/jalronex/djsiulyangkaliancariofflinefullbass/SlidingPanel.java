/*
 * A LinearLayout that reads an animation duration from its XML attributes and loads a fade
 * animation when it is built. A listener sets the panel to GONE when an animation it is attached
 * to ends. The nested SavedState carries one visibility integer through a Parcel.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int duration = 300;
    private boolean visible = false;

    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute falls back to 300 when the layout XML leaves it out, and the TypedArray
        // must be recycled only after every read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * When attached to an animation, this sets the panel to GONE as soon as the animation
     * finishes, so the panel also stops taking space in the layout.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public final void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Writes the superclass state first and then visibility, and the Parcel constructor reads them
     * back in that same order. Changing one side without the other breaks restoring.
     */
    static class SavedState extends BaseSavedState {
        private SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(visibility);
        }

        int visibility;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
