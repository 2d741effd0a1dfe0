/*
 * A view saved state that stores one checked flag on top of View.BaseSavedState. The parent state
 * is written first and the flag byte after it, and the parcel constructor reads them back in that
 * same order.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class CheckedSavedState : View.BaseSavedState {
    var checked = false

    constructor(superState: Parcelable?) : super(superState)

    private constructor(parcel: Parcel) : super(parcel) {
        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        checked = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte((if (checked) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable restores the state through this creator, which is named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<CheckedSavedState> {
        override fun createFromParcel(parcel: Parcel): CheckedSavedState =
            CheckedSavedState(parcel)

        override fun newArray(size: Int): Array<CheckedSavedState?> =
            arrayOfNulls(size)
    }

}
