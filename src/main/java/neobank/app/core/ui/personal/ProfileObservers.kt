/*
 * Fills the personal details screen from a loaded Profile. One handler sets the email and
 * secondary phone, the other the date of birth, and both store the loaded values in the fragment.
 * Errors from either go to showError.
 */
package neobank.app.core.ui.personal

import ai.meltabex.android.account.personal_details.PersonalDetailsFragment
import ai.meltabex.android.data.account.create.Profile
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.visibleOrGone
import kotlinx.android.synthetic.main.fragment_personal.*
import java.text.SimpleDateFormat
import java.util.Locale

/** The saved email (and the secondary phone) shown; the screen compares edits with it. */
class EmailResourceObserver(private val fragment: PersonalDetailsFragment) : Resource.Handler<Profile> {
    override fun onSuccess(data: Profile) = with(fragment) {
        originalEmail = data.email.orEmpty()
        etEmailAddress.setText(originalEmail)
        etSecondaryPhoneNumber.setText(data.secondaryPhone)
        // The phone field and its tvSec label are both hidden when the phone is null or empty, and
        // shown otherwise.
        etSecondaryPhoneNumber.visibleOrGone(!data.secondaryPhone.isNullOrEmpty())
        tvSec.visibleOrGone(!data.secondaryPhone.isNullOrEmpty())
    }

    override fun onError(message: String) = fragment.showError(message)
}

/** The saved date of birth shown; the date picker opens on it. */
class DobResourceObserver(private val fragment: PersonalDetailsFragment) : Resource.Handler<Profile> {
    override fun onSuccess(data: Profile) = with(fragment) {
        originalDob = data.dateOfBirth.orEmpty()
        // Parses the date as day/month/year in Locale.US. A date that does not parse, such as
        // "1990-11-05", leaves selectedDob null instead of throwing.
        selectedDob = data.dateOfBirth?.let { runCatching { SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(it) }.getOrNull() }
        etDob.setText(originalDob)
    }

    override fun onError(message: String) = fragment.showError(message)
}
