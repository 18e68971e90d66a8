// Stand-in for the FontAwesome solid "plus" icon of com.composables: one plain solid plus shape.
package com.composables.icons.fontawesome.solid

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.composables.icons.fontawesome.FontAwesome

val FontAwesome.Solid.Plus: ImageVector by lazy {
  ImageVector.Builder("Plus", 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black)) {
    moveTo(9f, 2f)
    horizontalLineTo(15f)
    verticalLineTo(9f)
    horizontalLineTo(22f)
    verticalLineTo(15f)
    horizontalLineTo(15f)
    verticalLineTo(22f)
    horizontalLineTo(9f)
    verticalLineTo(15f)
    horizontalLineTo(2f)
    verticalLineTo(9f)
    horizontalLineTo(9f)
    close()
  }.build()
}
