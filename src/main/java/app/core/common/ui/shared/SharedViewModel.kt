package app.core.common.ui.shared

import androidx.lifecycle.ViewModel

/** State the referral screens share with their activity (none is used yet). */
class SharedViewModel : ViewModel()
