/*
 * Checks two helpers of the UI package. annotated must give one span per styled node, covering
 * that node's whole text. decodeName must turn an identifier into spaced words.
 */
package com.sellefen.ui.mpt

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import com.sellefen.mpt.exe.ComposedText
import com.sellefen.mpt.exe.LeafText
import com.sellefen.mpt.exe.TextAttribute
import com.sellefen.widget.theme.Colors
import org.junit.Assert.assertEquals
import org.junit.Test

class FormattedTextTest {
  @Test
  fun annotatedAddsOneSpanPerStyledNode() {
    // The Bold node spans both of its leaves (0 to 4), and the Green leaf spans 4 to 6; nodes
    // without an attribute add no span.
    val text = ComposedText(listOf(
      ComposedText(listOf(LeafText("ab"), LeafText("cd")), TextAttribute.Bold),
      LeafText("ef", TextAttribute.Green),
    )).annotated
    assertEquals("abcdef", text.text)
    assertEquals(listOf(
      AnnotatedString.Range(SpanStyle(fontWeight = FontWeight.Bold), 0, 4),
      AnnotatedString.Range(SpanStyle(color = Colors().secondary), 4, 6),
    ), text.spanStyles)
  }

  @Test
  fun decodeNameSplitsIdentifiersIntoWords() {
    // The underscore and the capital X each start a word, and only the first word is capitalized.
    assertEquals("Max value X", "max_valueX".decodeName)
  }
}
