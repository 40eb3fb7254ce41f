package app.common.core.ui.account

import ai.meltabex.android.account.create.AccountCreateViewModel
import ai.meltabex.android.account.create.SignupWithBankAccountFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError
import app.common.core.ui.FragmentSignupWithBankAccountBinding

/** The sign-up with the picked account: busy while it runs; a refusal shows under the form. */
internal class ResultHandler(
    private val vm: AccountCreateViewModel,
    private val binding: FragmentSignupWithBankAccountBinding,
    private val fragment: SignupWithBankAccountFragment
) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) { fragment.busy = loading }
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) { binding.tvErrorMessage.text = message }
}

/** The account list load: its error is shown. */
internal class AccountsHandler(private val fragment: SignupWithBankAccountFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) = fragment.showError(message)
}
