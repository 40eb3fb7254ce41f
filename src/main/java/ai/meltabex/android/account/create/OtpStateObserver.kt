package ai.meltabex.android.account.create

import com.app.core.data.model.Resource
import com.app.core.ui.account.AccountCreateViewModel
import com.app.core.ui.account.OtpStateUpdater

class OtpStateObserver(
    val createAccountViewModel: AccountCreateViewModel,
    val fragment: AadhaarValidateFragment
) : (Resource?) -> Unit {

    override fun invoke(resource: Resource?) {
        resource?.dispatch(OtpStateUpdater(this))
    }
}
