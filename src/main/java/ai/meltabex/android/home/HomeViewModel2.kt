package ai.meltabex.android.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** Home's second view model; PersonalDetailActivity declares it and calls none of its members. */
class HomeViewModel2(application: Application) : AndroidViewModel(application)
