package app.lib.core.wellness

import androidx.fragment.app.Fragment

/** A wellness screen over one layout. */
open class BaseLayoutFragment(layoutRes: Int) : Fragment(layoutRes) {
    open fun clearFindViewByIdCache() {}
}
