/*
 * Holds the colours and text styles that the widgets read, each with a default. Colors also turns
 * its primary and background colours into Material button colour sets; these methods are
 * composable because ButtonDefaults.buttonColors is.
 */
package com.sellefen.widget.theme

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * secondary is the colour that Green text is drawn in, as FormattedTextTest checks.
 */
class Colors(
  val primary: Color = Color(0xFF1E5AA8),
  val secondary: Color = Color(0xFF2E7D32),
  val warning: Color = Color(0xFFB26A00),
  val failure: Color = Color(0xFFC62828),
  val error: Color = Color(0xFFC62828),
  val backgroundMedium: Color = Color(0xFFE4E9F0),
) {
  @Composable
  fun primaryButton(): ButtonColors = ButtonDefaults.buttonColors(
    backgroundColor = primary,
    contentColor = Color.White,
    disabledBackgroundColor = Color(0xFFBDBDBD),
    disabledContentColor = Color(0xFF616161),
  )

  @Composable
  fun lightButton(): ButtonColors = ButtonDefaults.buttonColors(backgroundColor = backgroundMedium, contentColor = primary)
}

/**
 * textBold defaults to a bold copy of text, so a custom text size carries over unless textBold is
 * also given.
 */
class Theme(
  val colors: Colors = Colors(),
  val text: TextStyle = TextStyle(fontSize = 14.sp),
  val textBold: TextStyle = text.copy(fontWeight = FontWeight.Bold),
)
