/*
 * Wires the keypad's ten digit keys and its backspace to two callbacks, which do nothing until the
 * screen sets them.
 */
package ai.meltabex.android.keypad

import ai.meltabex.android.R
import android.view.View

/** The on-screen digit keypad (layout_number_keypad, included in the PIN screens). */
class NumberKeyPadView(view: View) {

    var onNumberClick: (Int) -> Unit = {}
    var onBackspaceClick: () -> Unit = {}

    init {
        // The list index is the digit reported, so key0 must stay first and key9 last.
        listOf(R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9)
            .forEachIndexed { digit, id -> view.findViewById<View>(id).setOnClickListener { onNumberClick(digit) } }
        view.findViewById<View>(R.id.keyBackspace).setOnClickListener { onBackspaceClick() }
    }
}
