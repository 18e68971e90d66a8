package com.sellefen.mpt.exe

enum class TextAttribute { None, Green, Yellow, Red, Underline, Bold, Italic }

/**
 * A tree of text whose nodes carry one attribute each.
 */
sealed class FormattedText {
  abstract val attribute: TextAttribute
}

class LeafText(val text: String, override val attribute: TextAttribute = TextAttribute.None) : FormattedText() {
  override fun toString() = text
}

/** Its string is the plain text of all its children. */
class ComposedText(val children: List<FormattedText>, override val attribute: TextAttribute = TextAttribute.None) :
  FormattedText() {
  override fun toString() = children.joinToString("")
}
