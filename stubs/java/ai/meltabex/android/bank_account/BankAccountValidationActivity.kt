package ai.meltabex.android.bank_account

import androidx.appcompat.app.AppCompatActivity

// Stand-in so that issue 9's branch compiles without issue 8's work: issue 8 brings the real
// BankAccountValidationActivity (bank_account/). Delete this file when the two are merged.
class BankAccountValidationActivity : AppCompatActivity()
