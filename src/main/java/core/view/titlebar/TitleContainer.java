/*
 * A LinearLayout that keeps a title-shown flag as an int and saves it across instance-state saving
 * and restoring. The flag is kept in a BaseSavedState subclass that is written to and read from a
 * Parcel.
 */
package core.view.titlebar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TitleContainer extends LinearLayout {
    public TitleContainer(Context context) {
        this(context, null);
    }

    public TitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 means the title is shown and 1 means it is hidden, as set by setShowTitleState.
     */
    private int titleState = 0;

    public void setShowTitleState(boolean title) {
        int s = title ? 0 : 1;
        titleState = s;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        TitleContainerSavedState savedState = new TitleContainerSavedState(p);
        savedState.titleState = titleState;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above. The superclass gets back
        // the state it wrapped, not the wrapper.
        TitleContainerSavedState saveState = (TitleContainerSavedState) state;
        titleState = saveState.titleState;
        super.onRestoreInstanceState(saveState.getSuperState());
    }

    static class TitleContainerSavedState extends BaseSavedState {
        int titleState;

        public TitleContainerSavedState(Parcel in) {
            super(in);
            // Reads come in the same order writeToParcel writes: superclass state first, then the
            // int.
            titleState = in.readInt();
        }

        public TitleContainerSavedState(Parcelable p) {
            super(p);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(titleState);
        }

        /**
         * Android uses this CREATOR to rebuild the saved state from a Parcel.
         */
        public static final Creator<TitleContainerSavedState> CREATOR = new Creator<TitleContainerSavedState>() {

            @Override
            public TitleContainerSavedState createFromParcel(Parcel source) {
                return new TitleContainerSavedState(source);
            }

            @Override
            public TitleContainerSavedState[] newArray(int size) {
                return new TitleContainerSavedState[size];
            }
        };
    }
}
