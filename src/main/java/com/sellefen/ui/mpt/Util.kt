/*
 * Makes a label from an identifier: "maxValue" becomes "Max Value" and "min_value" becomes "Min
 * value".
 */
package com.sellefen.ui.mpt

val String.decodeName: String
  get() = buildString {
    this@decodeName.forEachIndexed { index, c ->
      when {
        index == 0 -> append(c.uppercase())
        c in 'A'..'Z' -> append(" $c")
        c == '_' -> append(" ")
        else -> append(c)
      }
    }
  }
