/*
 * Parcelable holder for StateRecyclerView's scroll-tracking fields, together with the
 * RecyclerView's own saved state. writeToParcel and the private Parcel constructor must use the
 * same order: the superclass state, five ints, a count, and then that many key and value pairs of
 * child heights.
 */
package core.mvp.viewhelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

class SavedState implements Parcelable{
    public static final SavedState EMPTY_STATE = new EmptySavedState();
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    int firstVisiblePosition;
    /**
     * Starts at -1 until a height is recorded.
     */
    int firstChildHeight = -1;
    int scrollBase;
    int prevScrollY;
    int currentScrollY;
    SparseIntArray childHeights;
    Parcelable superState = null;

    private SavedState(Parcel in){
        // The RecyclerView class loader lets the framework rebuild the RecyclerView's own
        // saved-state class.
        Parcelable superState = in.readParcelable(RecyclerView.class.getClassLoader());
        // A missing superclass state is stored as the EMPTY_STATE marker, never as null.
        this.superState = superState != null?superState: EMPTY_STATE;
        this.firstVisiblePosition = in.readInt();
        this.firstChildHeight = in.readInt();
        this.scrollBase = in.readInt();
        this.prevScrollY = in.readInt();
        this.currentScrollY = in.readInt();
        this.childHeights = new SparseIntArray();
        int savedChildHeightsSize = in.readInt();
        if(savedChildHeightsSize > 0){
            for (int i = 0; i < savedChildHeightsSize; i++) {
                int key = in.readInt();
                int value = in.readInt();
                this.childHeights.put(key, value);
            }
        }
    }

    SavedState(){

    }

    SavedState(Parcelable superState){
        // Passing the EMPTY_STATE marker stores null in its place.
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    public Parcelable getSuperState() {
        return this.superState;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
        out.writeInt(this.firstVisiblePosition);
        out.writeInt(this.firstChildHeight);
        out.writeInt(this.scrollBase);
        out.writeInt(this.prevScrollY);
        out.writeInt(this.currentScrollY);
        // A null map is written as a zero count, which reads back as an empty map.
        int savedChildHeightsSize = this.childHeights == null? 0:this.childHeights.size();
        out.writeInt(savedChildHeightsSize);
        if(savedChildHeightsSize > 0) {
            for(int i = 0; i < savedChildHeightsSize; ++i) {
                out.writeInt(this.childHeights.keyAt(i));
                out.writeInt(this.childHeights.valueAt(i));
            }
        }
    }
}
