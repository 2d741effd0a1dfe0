/*
 * Carries the sandbox's shared settings, two flags and four configuration strings, across
 * processes as a Parcelable. writeToParcel and createFromParcel must keep the same order: two
 * bytes, then the title, locale, region and key strings.
 */
package co.ralbelix.sandbox.bridge

import android.os.Parcel
import android.os.Parcelable

internal data class SharedProfile(
    val isDebug: Boolean,
    val isLog: Boolean,
    val configurationTitle: String,
    val configurationLocale: String,
    val configurationRegion: String,
    val configurationKey: String
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination writes nothing.
        dest?.apply {
            // Each Boolean is one byte, 1 or 0; reading treats any nonzero byte as true.
            writeByte(if (isDebug) 1 else 0)
            writeByte(if (isLog) 1 else 0)
            writeString(configurationTitle)
            writeString(configurationLocale)
            writeString(configurationRegion)
            writeString(configurationKey)
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<SharedProfile> {
        override fun createFromParcel(parcel: Parcel): SharedProfile {
            return SharedProfile(
                isDebug = parcel.readByte() != 0.toByte(),
                isLog = parcel.readByte() != 0.toByte(),
                configurationTitle = parcel.readString() ?: "",
                configurationLocale = parcel.readString() ?: "",
                configurationRegion = parcel.readString() ?: "",
                configurationKey = parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<SharedProfile?> {
            return arrayOfNulls(size)
        }
    }

}
