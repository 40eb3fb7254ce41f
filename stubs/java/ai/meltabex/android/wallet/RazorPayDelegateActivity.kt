// Stand-in for the Razorpay checkout that answers ai.meltabex.android.action.RAZOR_PAY_DELEGATE
// (billing: the real one takes the payment and its backend tells ours). It answers unpaid
// (RESULT_FIRST_USER); only a test sets [paid], and then the plan is credited with the amount on our
// backend, as the gateway's report would, before it answers RESULT_OK.
package ai.meltabex.android.wallet

import ai.meltabex.android.MeltabexNeobankApplication
import android.app.Activity
import android.os.Bundle

class RazorPayDelegateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (!paid || uri == null) return answer(RESULT_FIRST_USER)
        val services = (application as MeltabexNeobankApplication).serviceProvider
        Thread {
            val ok = runCatching {
                services.call<Any>("POST", "wallet/plans/${uri.getQueryParameter("userSavingPlanId")}/payments",
                    mapOf("amount" to uri.getQueryParameter("amount")), Any::class.java)
            }.isSuccess
            runOnUiThread { answer(if (ok) RESULT_OK else RESULT_FIRST_USER) }
        }.start()
    }

    private fun answer(code: Int) {
        setResult(code)
        finish()
    }

    companion object {
        /** Whether payments go through: false here. */
        @JvmStatic
        var paid = false
    }
}
