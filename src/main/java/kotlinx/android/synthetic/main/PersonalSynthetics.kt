/*
 * Fragment getters for the personal details views. Each read calls requireView(), so they may be
 * used only between onCreateView and onDestroyView; otherwise requireView throws.
 */
@file:JvmName("FragmentPersonalSynthetics")
package kotlinx.android.synthetic.main.fragment_personal

import ai.meltabex.android.R
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

val Fragment.toolbar3: Toolbar get() = requireView().findViewById(R.id.toolbar3)
val Fragment.btnSavePersonalDetails: Button get() = requireView().findViewById(R.id.btnSavePersonalDetails)
val Fragment.etEmailAddress: EditText get() = requireView().findViewById(R.id.etEmailAddress)
val Fragment.etDob: EditText get() = requireView().findViewById(R.id.etDob)
val Fragment.etSecondaryPhoneNumber: EditText get() = requireView().findViewById(R.id.etSecondaryPhoneNumber)
/**
 * Shown and hidden together with etSecondaryPhoneNumber by the profile observer.
 */
val Fragment.tvSec: TextView get() = requireView().findViewById(R.id.tvSec)
