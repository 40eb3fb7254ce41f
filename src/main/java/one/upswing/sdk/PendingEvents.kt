/*
 * Holds one process-wide, mutable list of untyped pending items.
 */
package one.upswing.sdk

import java.util.ArrayList

internal object PendingEvents {
  var pending: ArrayList<Any> = arrayListOf()
}
