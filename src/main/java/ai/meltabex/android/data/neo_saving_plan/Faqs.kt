/*
 * Holds one question, hint and answer entry and lets it travel in a Parcel by writing and reading
 * its three strings.
 */
package ai.meltabex.android.data.neo_saving_plan

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Faqs(val question: String, val hint: String, val answer: String) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(question)
    writeString(hint)
    writeString(answer)
  }

  companion object CREATOR : Parcelable.Creator<Faqs> {
    override fun createFromParcel(parcel: Parcel): Faqs = with(parcel) {
      // The strings are read back in the order writeToParcel wrote them, and a null string throws
      // here.
      Faqs(readString()!!, readString()!!, readString()!!)
    }

    override fun newArray(size: Int): Array<Faqs?> = Array(size) { null }
  }
}
