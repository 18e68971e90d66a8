/*
 * Holds composable button-content lambdas; each draws a white FontAwesome solid plus icon that
 * fills its row slot.
 */
package com.sellefen.ui.mpt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.composables.icons.fontawesome.FontAwesome
import com.composables.icons.fontawesome.solid.Plus

/**
 * Both lambdas have identical bodies. The RowScope receiver lets either be passed directly as a
 * button's row content, and "Add" is the description that accessibility services read.
 */
internal object ValueEditorIcons {

  /** Icono del botón “+” */
  val plusButtonIcon: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = FontAwesome.Solid.Plus,
      contentDescription = "Add",
      modifier = Modifier.fillMaxSize(),
      tint = Color.White,
    )
  }

  /** Icono del botón “+” */
  val plusButtonIconAlt: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = FontAwesome.Solid.Plus,
      contentDescription = "Add",
      modifier = Modifier.fillMaxSize(),
      tint = Color.White,
    )
  }
}
