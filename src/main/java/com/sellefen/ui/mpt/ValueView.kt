/*
 * Renders an evaluated value as read-only Compose UI, choosing the view from the resolved type it
 * is shown with. ValueView is the entry point: it unwraps recursive types and hands structures,
 * standard types and operations to their own views, while parametric and unresolved types get a
 * red placeholder. Structure, list and map views call back into ValueView for each field, element
 * or entry, so nested values are drawn recursively. A structure field with no stored value is
 * filled from its default expression, evaluated through the EvaluationContext, or else from its
 * type's default value. Standard views read the value with safe casts and show zero, false or
 * empty text when the value does not match the type.
 */
package com.sellefen.ui.mpt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sellefen.mpt.exe.EvaluationContext
import com.sellefen.mpt.exe.evaluate
import com.sellefen.mpt.exe.value.BooleanValue
import com.sellefen.mpt.exe.value.IntValue
import com.sellefen.mpt.exe.value.ListValue
import com.sellefen.mpt.exe.value.MapValue
import com.sellefen.mpt.exe.value.RealValue
import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.booleanStandardType
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.mapStandardType
import com.sellefen.mpt.model.nothingStandardType
import com.sellefen.mpt.model.pathStandardType
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.regexStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.OperationResolvedType
import com.sellefen.mpt.model.type.ParametricResolvedType
import com.sellefen.mpt.model.type.RecursiveResolvedType
import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.mpt.model.type.UnresolvedType
import com.sellefen.mpt.model.type.unresolved
import com.sellefen.widget.theme.Theme

import kotlinx.coroutines.runBlocking

/**
 * Rendu d'une [Value] selon un [ResolvedType].
 */
@Composable
fun ValueView(
    value: Value,
    type: ResolvedType = value.type,
    mpt: EvaluationContext,
    modifier: Modifier = Modifier,
    theme: Theme
) {
    // Dispatch is on the type argument, not on the value, so a caller can show a value under a
    // declared type that differs from value.type. A recursive type is replaced by its consolidated
    // form and dispatched again with the same value and modifier.
    when(type) {
        is RecursiveResolvedType -> ValueView(value, type.consolidated, mpt, modifier, theme)

        is StructuredResolvedType -> {
            // Only this branch and the standard and operation branches apply the caller's
            // modifier; the placeholders below use a fresh Modifier.
            StructuredTypeView(modifier, value, type, mpt, theme)
        }

        is StandardResolvedType -> {
            StandardTypeView(modifier, type, value, mpt, theme)
        }

        is OperationResolvedType -> OperationTypeView(modifier, value, theme)

        is ParametricResolvedType -> {
            // Parametric and unresolved types show their label on a red background instead of the
            // value.
            Text(
                "'${type.label}' is not supported yet",
                modifier = Modifier.background(Color.Red),
                style = theme.text)
        }

        is UnresolvedType -> {
            Text(
                "'${type.label}' is not supported yet",
                modifier = Modifier.background(Color.Red),
                style = theme.text
            )
        }
    }
}

/**
 * Draws a bordered column with, for each field, a header row (name and optional documentation)
 * followed by the field's value.
 */
@Composable
fun StructuredTypeView(modifier: Modifier, value: Value, type: StructuredResolvedType, mpt: EvaluationContext,
                       theme: Theme) {
    StructureColumn(modifier, theme) {
        // When the value is a StructureValue whose qualified name resolves to a structured type,
        // that type supplies the field list; otherwise, or when the lookup gives another kind of
        // type, the declared type is used.
        val actualType = (value as? StructureValue)?.qualifiedName?.let { mpt.parser.typeForNamed(it) as? StructuredResolvedType } ?: type
        actualType.allFields.forEach { field ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The documentation text takes the rest of the row through weight(1f) and is
                // right-aligned, so it sits against the end edge opposite the bold name.
                Text(field.name.decodeName, style = theme.textBold)
                (field.source as? Named)?.let { named ->
                    if(named.rawDocumentation.isNotBlank()) {
                        Text(named.rawDocumentation, modifier = Modifier.weight(1f), style = theme.text.copy(textAlign = TextAlign.End))
                    }
                }
            }
            // The value goes under its header row, inside the same spaced column, so each field
            // takes two rows.
            FieldValueView(value, field, type, mpt, theme)
        }
    }
}

/** The bordered column of a structure's fields, shared by its view and its editor. */
@Composable
internal fun StructureColumn(modifier: Modifier, theme: Theme, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = modifier
            .padding(4.dp)
            .border(1.dp, theme.colors.primary, RoundedCornerShape(5.dp))
            .padding(8.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

@Composable
private fun FieldValueView(value: Value, field: TypeWithName, type: StructuredResolvedType, mpt: EvaluationContext,
                           theme: Theme) {
    // Fallback order: the stored field value, then the field's default expression evaluated
    // synchronously, then field.type.defaultValue(). The evaluation runs only when the value has
    // nothing at that name and a default exists.
    val fieldValue = value.valueAt(field.name) ?: field.default?.let { runBlocking { evaluate(mpt, it) } } ?: field.type.defaultValue()
    // The field's declared type drives the nested view, and the modifier is left at its default.
    ValueView(fieldValue, field.type, mpt, theme = theme)
}

@Composable
fun OperationTypeView(modifier: Modifier, value: Value, theme: Theme) {
    // The type is not consulted here; the value's own label() is shown across the full row width.
    Row(
        modifier = modifier
            .background(theme.colors.backgroundMedium)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = value.label(), modifier = Modifier.weight(1f), style = theme.text)
    }
}

@Composable
fun StandardTypeView(modifier: Modifier, type: StandardResolvedType, value: Value, mpt: EvaluationContext,
                     theme: Theme) {
    // The outer row fills the width, and the inner row holds whichever specific view the type
    // selects.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Branches are tried in order, so an enum is recognised by its class before any
            // comparison of type.type is made.
            when {
                type is EnumResolvedType -> {
                    // A value that is not a StringValue becomes an empty string, not null, so
                    // EnumValueView shows empty text rather than the first literal.
                    EnumValueView((value as? StringValue)?.value ?: "", type.literals, theme)
                }

                type.type == intStandardType -> {
                    // A non-IntValue shows 0; an IntValue's value is narrowed with toInt() before
                    // display.
                    IntValueView((value as? IntValue)?.value?.toInt() ?: 0, theme)
                }

                type.type == realStandardType -> {
                    DoubleValueView((value as? RealValue)?.value ?: 0.0, theme)
                }

                type.type == stringStandardType -> {
                    StringValueView(Modifier, (value as? StringValue)?.value ?: "", theme)
                }

                // Path and regex values are shown exactly like strings: the raw string, or empty
                // text when the value is not a StringValue.
                type.type == pathStandardType -> {
                    StringValueView(Modifier, (value as? StringValue)?.value ?: "", theme)
                }

                type.type == regexStandardType -> {
                    StringValueView(Modifier, (value as? StringValue)?.value ?: "", theme)
                }

                type.type == booleanStandardType -> {
                    BooleanValueView((value as? BooleanValue)?.value ?: false, theme)
                }

                type.type == listStandardType -> {
                    // List and map views take the standard type itself so they can read its
                    // argument types.
                    ListValueView(type, value, mpt, theme)
                }

                type.type == mapStandardType -> {
                    MapValueView(type, value, mpt, theme)
                }

                // No text is drawn, though the enclosing rows are still laid out.
                type.type == nothingStandardType -> {
                    // Nothing to display
                }

                else -> {
                    Text(
                        "'${type.label}' is not supported yet",
                        modifier = Modifier.background(Color.Red),
                        style = theme.text
                    )
                }
            }
        }
    }
}

@Composable
fun ListValueView(type: StandardResolvedType, value: Value, mpt: EvaluationContext, theme: Theme) {
    // The declared element type comes from the "Element" argument and falls back to unresolved
    // when that argument is absent.
    val elementType = type.argumentTypes["Element"] ?: unresolved
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A value that is not a ListValue gives an empty column.
        if (value is ListValue) {
            value.value.forEach { element ->
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // When the declared element type is unresolved or parametric, each element is
                    // shown with its own runtime type, so a list typed only generically still
                    // reaches concrete views.
                    val type = when (elementType) {
                        is UnresolvedType, is ParametricResolvedType -> element.type
                        else -> elementType
                    }
                    ValueView(element, type, mpt, Modifier.weight(1f), theme)
                }
            }
        }
    }
}

@Composable
fun MapValueView(type: StandardResolvedType, value: Value, mpt: EvaluationContext, theme: Theme) {
    val elementType = type.argumentTypes["Element"] ?: unresolved
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // As for lists, a non-MapValue gives an empty column; the "Element" argument types the
        // entry values, and keys are always shown as strings.
        if (value is MapValue) {
            value.value.forEach { element ->
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Key and value weights of 1 and 3 split the row's free width a quarter to
                    // three quarters: in a 400dp row, after the 8dp spacing, the key gets 98dp and
                    // the value 294dp.
                    StringValueView(Modifier.weight(1f), element.key, theme)
                    val type = when (elementType) {
                        is UnresolvedType, is ParametricResolvedType -> element.value.type
                        else -> elementType
                    }
                    ValueView(element.value, type, mpt, Modifier.weight(3f), theme)
                }
            }
        }
    }
}

@Composable
fun StringValueView(modifier: Modifier, value: String, theme: Theme) {
    // The Text fills the box, so where the characters sit follows the text style's alignment
    // rather than the box's CenterEnd alignment.
    Box(
        modifier = modifier.fillMaxWidth()
            .background(theme.colors.backgroundMedium)
            .padding(vertical = 3.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Text(value, Modifier.fillMaxWidth(), style = theme.text)
    }
}

@Composable
fun EnumValueView(value: String?, values: List<String>, theme: Theme) {
    Row(
        modifier = Modifier
            .background(theme.colors.backgroundMedium)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null value falls back to the first literal; the call in StandardTypeView passes an
        // empty string instead of null.
        Text(value ?: values.first(), modifier = Modifier.weight(1f), style = theme.text)
    }
}

@Composable
fun IntValueView(value: Int, theme: Theme) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(theme.colors.backgroundMedium)
            .padding(vertical = 3.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Shown with Kotlin's Int.toString(), with no grouping, so 12000 appears as "12000".
        Text(value.toString(), Modifier.fillMaxWidth(), style = theme.text)
    }
}

@Composable
fun DoubleValueView(value: Double, theme: Theme) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(theme.colors.backgroundMedium)
            .padding(vertical = 3.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Double.toString() decides the format: 3.0 appears as "3.0" and 10000000.0 as "1.0E7".
        Text(value.toString(), Modifier.fillMaxWidth(), style = theme.text)
    }
}

@Composable
fun BooleanValueView(value: Boolean, theme: Theme) {
    Row(
        modifier = Modifier.background(theme.colors.backgroundMedium).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The string template prints the Boolean as "true" or "false".
        Text("$value", modifier = Modifier.weight(1f), style = theme.text)
    }
}
