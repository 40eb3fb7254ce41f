// Stand-in for the Razorpay checkout that answers ai.meltabex.android.action.RAZOR_PAY_DELEGATE
// (billing: the real one takes the payment and its backend tells ours). No payment can be taken
// here, so it always answers unpaid (RESULT_FIRST_USER).
package ai.meltabex.android.wallet

import android.app.Activity
import android.os.Bundle

class RazorPayDelegateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_FIRST_USER)
        finish()
    }
}
