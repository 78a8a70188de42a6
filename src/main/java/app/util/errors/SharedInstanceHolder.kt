/*
 * Holds one shared CompatHolder, created on the object's first access.
 */
package app.util.errors

import compat.CompatHolder

object SharedInstanceHolder {
  val instance = CompatHolder()
}
