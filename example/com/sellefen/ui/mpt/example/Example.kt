/*
 * Builds a Settings structure type with a string, a defaulted int, an enum, an int list and a real
 * map, registers it with a parser under its name, and opens a desktop window that edits it.
 * ValueEditorBox edits the value held in state and calls back with null on cancel or the confirmed
 * value otherwise. The callback prints the result, sets the status line and keeps the confirmed
 * value, which the lower pane shows read-only through ValueView. The status text sits between the
 * two boxes, and the remaining height is split two to one between the editor and the saved view.
 */
package com.sellefen.ui.mpt.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

import com.sellefen.mpt.exe.ComposedText
import com.sellefen.mpt.exe.ExecutionContext
import com.sellefen.mpt.exe.FormattedText
import com.sellefen.mpt.exe.LeafText
import com.sellefen.mpt.exe.TextAttribute
import com.sellefen.mpt.exe.value.IntValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.mapStandardType
import com.sellefen.mpt.model.parser.LiteralExpression
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.parser.Parser
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.ui.mpt.ValueEditorBox
import com.sellefen.ui.mpt.ValueView
import com.sellefen.ui.mpt.annotated
import com.sellefen.widget.theme.Theme

/**
 * Edits a small structure with ValueEditorBox and shows the value confirmed with Ok below it.
 */
fun main() {
    // One Int type instance serves both as the type of maxRetries and as the element type of
    // ports.
    val intType = StandardResolvedType(intStandardType)
    // Only maxRetries has a default expression (the literal 3). The "Element" argument gives the
    // element type of the list and the value type of the map.
    val settings = StructuredResolvedType("Settings", listOf(
        TypeWithName("server_name", StandardResolvedType(stringStandardType),
            source = Named("server_name", "Host to connect to")),
        TypeWithName("maxRetries", intType, LiteralExpression(IntValue(3))),
        TypeWithName("mode", EnumResolvedType("Mode", listOf("fast", "safe", "off"))),
        TypeWithName("ports", StandardResolvedType(listStandardType, mapOf("Element" to intType))),
        TypeWithName("weights", StandardResolvedType(mapStandardType,
            mapOf("Element" to StandardResolvedType(realStandardType)))),
    ))
    // Registering the type under "Settings" lets typeForNamed, and so a RecursiveResolvedType of
    // that name, find it. The same context is passed to the editor and to the view.
    val mpt = ExecutionContext(Parser(mutableMapOf("Settings" to settings)))
    val theme = Theme()

    application {
        Window(onCloseRequest = ::exitApplication, title = "Settings") {
            // Starts as StructureValue(settings, emptyMap()), with no field filled. The state
            // objects themselves are passed to ValueEditorBox, not their current values.
            val value = remember { mutableStateOf(settings.defaultValue()) }
            val errorMessage = remember { mutableStateOf<String?>(null) }
            // Stays null until the first Ok, so the lower pane is empty until then.
            var saved by remember { mutableStateOf<Value?>(null) }
            var status by remember { mutableStateOf<FormattedText>(LeafText("Edit the settings, then Ok")) }
            Column(Modifier.padding(8.dp)) {
                Box(Modifier.weight(2f)) {
                    // The callback's two branches treat null as a cancel and any other value as
                    // the confirmed one.
                    ValueEditorBox(settings, value, errorMessage, mpt, theme, rememberScrollState()) { result ->
                        if (result == null) {
                            println("cancelled")
                            status = LeafText("Cancelled", TextAttribute.Red)
                        } else {
                            // A structure's label is its type name followed by its filled fields,
                            // e.g. Settings(maxRetries: 3, ...).
                            println(result.label())
                            saved = result
                            status = ComposedText(listOf(LeafText("Saved ", TextAttribute.Bold),
                                LeafText(result.label(), TextAttribute.Green)))
                        }
                    }
                }
                // The saved status is a tree of two leaves: "Saved " marked Bold and the value's
                // label marked Green.
                Text(status.annotated, Modifier.padding(8.dp), style = theme.text)
                Box(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // A later Ok replaces the shown value. Cancel leaves saved as it was, so the
                    // last confirmed value stays visible.
                    saved?.let { ValueView(it, settings, mpt, theme = theme) }
                }
            }
        }
    }
}
