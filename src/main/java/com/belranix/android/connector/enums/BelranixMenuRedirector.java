/*
 * Enum of menu redirect choices that can be carried inside an Android Parcel; each constant also
 * holds an int value, which getVal returns.
 */
package com.belranix.android.connector.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum BelranixMenuRedirector implements Parcelable {
	SKIP(0), 
	GOTO_CHATS(1), 
	PUSH_NOTIFICATION(2), 
	NOTHING(3);
	
	
	public static final String REDIRECT = "belranix_menu_redirect";
	private int val;
	
	private BelranixMenuRedirector(int val)
	{
		this.val = val;
	}

	public int getVal()
	{
		return val;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Writes the ordinal, not val, so the parcel form follows declaration order, and
		// reordering the constants changes how values decode.
		out.writeInt(ordinal());
	}
    
     
	public static final Parcelable.Creator<BelranixMenuRedirector> CREATOR 
		= new Parcelable.Creator<BelranixMenuRedirector>() 
	{
        public BelranixMenuRedirector createFromParcel(Parcel in) {
            // Maps the ordinal back through values(); an int outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return BelranixMenuRedirector.values()[in.readInt()];
        }

        public BelranixMenuRedirector[] newArray(int size) {
            return new BelranixMenuRedirector[size];
        }
    };
}
