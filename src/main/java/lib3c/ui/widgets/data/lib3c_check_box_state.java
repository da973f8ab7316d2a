/*
 * Saved view state that adds an indeterminate flag to the base View state. writeToParcel appends
 * the flag after the superclass fields, and the Parcel constructor reads it back in that same
 * order, so the two must change together.
 */
package lib3c.ui.widgets.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.core.ParcelCreator;

public class lib3c_check_box_state extends View.BaseSavedState {
	public static final Parcelable.Creator<lib3c_check_box_state> CREATOR = new ParcelCreator(13);

    public boolean indeterminate;

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Written as an int, 1 or 0; the Parcel constructor reads it back into indeterminate.
		out.writeInt(indeterminate ? 1 : 0);
	}
	
	public lib3c_check_box_state(Parcelable superState) {
		super(superState);
	}

    public lib3c_check_box_state(Parcel in) {
		super(in);
		// Any stored value other than 1 reads back as false.
		indeterminate = in.readInt() == 1;
	}

    @Override
	public String toString() {
		return "IndetermSavedState.SavedState{"
			+ Integer.toHexString(System.identityHashCode(this))
			+ " indeterminate=" + indeterminate + "}";
	}
}
