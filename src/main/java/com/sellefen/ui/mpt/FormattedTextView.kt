/*
 * Converts a FormattedText tree into a Compose AnnotatedString. The annotated property opens one
 * builder and passes it to build. Build walks the tree depth-first, appending leaf text in order
 * and adding a span for each node whose attribute is not None.
 */
package com.sellefen.ui.mpt

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.sellefen.mpt.exe.ComposedText
import com.sellefen.mpt.exe.FormattedText
import com.sellefen.mpt.exe.LeafText
import com.sellefen.mpt.exe.TextAttribute
import com.sellefen.widget.theme.Colors

/**
 * A single palette instance, shared by every call to style.
 */
private val colors = Colors()

/**
 * None yields an empty style, though build skips such nodes before calling this.
 */
private fun style(attribute: TextAttribute) = when (attribute) {
  TextAttribute.None -> SpanStyle()
  TextAttribute.Green -> SpanStyle(color = colors.secondary)
  TextAttribute.Yellow -> SpanStyle(color = colors.warning)
  TextAttribute.Red -> SpanStyle(color = colors.failure)
  TextAttribute.Underline -> SpanStyle(textDecoration = TextDecoration.Underline)
  TextAttribute.Bold -> SpanStyle(fontWeight = FontWeight.Bold)
  TextAttribute.Italic -> SpanStyle(fontStyle = FontStyle.Italic)
}

val FormattedText.annotated: AnnotatedString
  get() = buildAnnotatedString {
    build(this, this@annotated)
  }

private fun build(builder: AnnotatedString.Builder, content: FormattedText) {
  return when (content) {
    is LeafText -> {
      // The style is added before the append, so the span starts at the current length: with
      // length 5, a Bold "abc" leaf gives the range 5..8.
      if (content.attribute != TextAttribute.None)
        builder.addStyle(
          style(content.attribute),
          builder.length,
          content.text.length + builder.length,
        )
      builder.append(content.text)
    }

    is ComposedText -> {
      // The end uses the toString() length because the children are appended only afterwards, so
      // this outer span overlaps the spans the children add.
      if (content.attribute != TextAttribute.None)
        builder.addStyle(
          style(content.attribute),
          builder.length,
          content.toString().length + builder.length,
        )
      content.children.forEach { build(builder, it) }
    }
  }
}
