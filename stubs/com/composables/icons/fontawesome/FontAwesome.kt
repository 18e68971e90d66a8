// Stand-in for the FontAwesome icon set of com.composables, which no registry here serves:
// only the names this library calls.
package com.composables.icons.fontawesome

object FontAwesome {
  object Solid
}
