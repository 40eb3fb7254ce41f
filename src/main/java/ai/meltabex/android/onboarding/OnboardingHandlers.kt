package ai.meltabex.android.onboarding

import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.DeviceResponse
import ai.meltabex.android.data.onboarding.User
import androidx.lifecycle.Observer

/** The device is registered: a forced update opens the store, otherwise the session starts. */
class InitDeviceResultHandler(val viewModel: OnBoardingViewModel, val fragment: SplashFragment) : Resource.Handler<DeviceResponse> {
    override fun onSuccess(data: DeviceResponse) = if (data.forceUpdate) fragment.openPlayStore() else fragment.initBranchSession()

    override fun onError(message: String) = fragment.initBranchSession()
}

/** A logged-in user's profile was refreshed (the session is ready) or could not be: the splash moves on. */
class UserResultObserver(val viewModel: OnBoardingViewModel, val fragment: SplashFragment) : Observer<Resource<User>?> {
    override fun onChanged(resource: Resource<User>?) {
        resource?.handle(object : Resource.Handler<User> {
            override fun onSuccess(data: User) {
                viewModel.setSessionReady(true)
                fragment.onProceed()
            }

            override fun onError(message: String) = fragment.onProceed()
        })
    }
}
