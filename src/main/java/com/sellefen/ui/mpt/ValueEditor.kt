/*
 * Builds a Compose editor for a value from its resolved type. ValueEditor chooses a structure,
 * enum, scalar, boolean, list or map editor, and falls back to ValueView for other types; fields,
 * elements and map values are edited through ValueEditor again. Each edit builds a new enclosing
 * value from the one passed in and hands it to onChange. A nested change therefore climbs through
 * every parent's onChange until the caller stores the whole value. Apart from that value, only the
 * scalar editor keeps text state and the enum editor keeps menu state.
 */
package com.sellefen.ui.mpt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sellefen.mpt.exe.ExecutionContext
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
import com.sellefen.mpt.model.pathStandardType
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.regexStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.ParametricResolvedType
import com.sellefen.mpt.model.type.RecursiveResolvedType
import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.UnresolvedType
import com.sellefen.widget.theme.Theme

/**
 * Editor of a [Value] according to a [ResolvedType]; each edit hands the whole new value to
 * [onChange]. Types that cannot be edited are shown as [ValueView] shows them.
 */
@Composable
fun ValueEditor(
    modifier: Modifier,
    type: ResolvedType,
    value: Value,
    mpt: ExecutionContext,
    theme: Theme,
    onChange: (Value) -> Unit
) {
    // A recursive type is unwrapped to the type it names before an editor is chosen.
    when (type) {
        is RecursiveResolvedType -> ValueEditor(modifier, type.consolidated, value, mpt, theme, onChange)
        is StructuredResolvedType -> StructureEditor(modifier, value, type, mpt, theme, onChange)
        is StandardResolvedType -> StandardEditor(modifier, type, value, mpt, theme, onChange)
        else -> ValueView(value, type, mpt, modifier, theme)
    }
}

@Composable
private fun StructureEditor(modifier: Modifier, value: Value, type: StructuredResolvedType, mpt: ExecutionContext,
                            theme: Theme, onChange: (Value) -> Unit) {
    // The fields are those of the value's concrete structure, which may derive from the type.
    val actualType = (value as? StructureValue)?.type ?: type
    // A value that is not a structure is edited as a structure with no fields filled.
    val fields = (value as? StructureValue)?.value ?: emptyMap()
    StructureColumn(modifier, theme) {
        actualType.allFields.forEach { field ->
            Text(field.name.decodeName, style = theme.textBold)
            // A missing field shows its type's default, not the field's default expression, and is
            // stored only once edited.
            ValueEditor(Modifier, field.type, fields[field.name] ?: field.type.defaultValue(), mpt, theme) {
                // Built from the fields captured at this composition, so the new structure keeps
                // the other fields, adds or replaces this one, and keeps the concrete type.
                onChange(StructureValue(actualType, fields + (field.name to it)))
            }
        }
    }
}

@Composable
private fun StandardEditor(modifier: Modifier, type: StandardResolvedType, value: Value, mpt: ExecutionContext,
                           theme: Theme, onChange: (Value) -> Unit) {
    // As in StandardTypeView, the enum test must stay ahead of the type.type comparisons.
    when {
        // A value that is not a string shows as an empty selection.
        type is EnumResolvedType -> EnumEditor(modifier, type, (value as? StringValue)?.value ?: "", theme, onChange)
        // Int and Real use the text editor too; parse turns the typed text back into a value.
        type.type in listOf(intStandardType, realStandardType, stringStandardType, pathStandardType,
            regexStandardType) -> ScalarEditor(modifier, type, value, theme, onChange)
        // A value that is not a boolean shows unchecked.
        type.type == booleanStandardType ->
            Checkbox((value as? BooleanValue)?.value ?: false, { onChange(BooleanValue(it)) }, modifier)
        type.type == listStandardType -> ListEditor(modifier, type, value, mpt, theme, onChange)
        type.type == mapStandardType -> MapEditor(modifier, type, value, mpt, theme, onChange)
        else -> ValueView(value, type, mpt, modifier, theme)
    }
}

@Composable
private fun EnumEditor(modifier: Modifier, type: EnumResolvedType, value: String, theme: Theme,
                       onChange: (Value) -> Unit) {
    // Whether the menu is open is local to this editor and kept across recompositions.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        Text(value, Modifier.fillMaxWidth().background(theme.colors.backgroundMedium).clickable { expanded = true }
            .padding(vertical = 3.dp), style = theme.text)
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // Picking a literal closes the menu and sends a StringValue carrying the enum type,
            // which the check tests against the literals.
            type.literals.forEach { literal ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onChange(StringValue(literal, type))
                }) {
                    Text(literal, style = theme.text)
                }
            }
        }
    }
}

/**
 * A text that parses as the type becomes its value; any other text becomes a StringValue, which
 * the check of an Int or Real refuses.
 */
private fun parse(type: StandardResolvedType, text: String): Value = when (type.type) {
    // For example, "12" gives IntValue(12), while "abc" or "1.5" gives a plain StringValue, which
    // the Int check refuses with "'abc' is not a Int".
    intStandardType -> text.toLongOrNull()?.let { IntValue(it) } ?: StringValue(text)
    // For example, "2.50" gives RealValue(2.5), and "x" stays a StringValue.
    realStandardType -> text.toDoubleOrNull()?.let { RealValue(it) } ?: StringValue(text)
    else -> StringValue(text, type)
}

@Composable
private fun ScalarEditor(modifier: Modifier, type: StandardResolvedType, value: Value, theme: Theme,
                         onChange: (Value) -> Unit) {
    // Keeps the text as typed ("2.50" stays, though its value reads 2.5), and takes the value's
    // text when the value was changed from outside.
    val text = remember { mutableStateOf(value.label()) }
    // Typing "2.50" parses to a value labelled 2.5, which matches the incoming value's label, so
    // the typed text stays. If the caller sets the value to 3.0, the labels differ and the text
    // becomes "3.0".
    if (parse(type, text.value).label() != value.label()) text.value = value.label()
    TextEditor(modifier, text.value, theme) {
        // Stored before onChange, so the next composition compares the newly typed text, not the
        // old text, with the new value.
        text.value = it
        onChange(parse(type, it))
    }
}

@Composable
private fun TextEditor(modifier: Modifier, text: String, theme: Theme, onChange: (String) -> Unit) {
    BasicTextField(text, onChange,
        modifier.fillMaxWidth().background(theme.colors.backgroundMedium).padding(vertical = 3.dp),
        textStyle = theme.text, singleLine = true)
}

@Composable
private fun AddButton(icon: @Composable RowScope.() -> Unit, theme: Theme,
                      onClick: () -> Unit) {
    TextButton(onClick, Modifier.size(28.dp), colors = theme.colors.primaryButton(),
        contentPadding = PaddingValues(6.dp), content = icon)
}

/** The element type as ListValueView chooses it: the element's own type when it is not declared. */
private fun elementType(type: StandardResolvedType, element: Value) =
    when (val elementType = type.elementType) {
        is UnresolvedType, is ParametricResolvedType -> element.type
        else -> elementType
    }

@Composable
private fun ListEditor(modifier: Modifier, type: StandardResolvedType, value: Value, mpt: ExecutionContext,
                       theme: Theme, onChange: (Value) -> Unit) {
    // A value that is not a list is edited as an empty list.
    val elements = (value as? ListValue)?.value ?: emptyList()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        elements.forEachIndexed { index, element ->
            ValueEditor(Modifier, elementType(type, element), element, mpt, theme) {
                // Replaces the element at this index in a copy of the list captured at this
                // composition, keeping the declared type.
                onChange(ListValue(elements.toMutableList().also { list -> list[index] = it }, type))
            }
        }
        AddButton(ValueEditorIcons.plusButtonIcon, theme) {
            // Appends the default of the declared element type, e.g. IntValue(0) for List<Int>,
            // which the test sees as [0]. With no "Element" argument, NothingValue is appended.
            onChange(ListValue(elements + type.elementType.defaultValue(), type))
        }
    }
}

@Composable
private fun MapEditor(modifier: Modifier, type: StandardResolvedType, value: Value, mpt: ExecutionContext,
                      theme: Theme, onChange: (Value) -> Unit) {
    // A value that is not a map is edited as an empty map.
    val entries = (value as? MapValue)?.value ?: emptyMap()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        entries.forEach { (key, element) ->
            // As in MapValueView, the key takes a quarter of the row and the value the rest.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each keystroke renames the entry. If the new key already exists, mapKeys keeps
                // the later entry's value, and the other value is lost.
                TextEditor(Modifier.weight(1f), key, theme) { newKey ->
                    onChange(MapValue(entries.mapKeys { if (it.key == key) newKey else it.key }, type))
                }
                ValueEditor(Modifier.weight(3f), elementType(type, element), element, mpt, theme) {
                    // Putting under an existing key replaces the value and keeps the entry's
                    // position in the map.
                    onChange(MapValue(entries + (key to it), type))
                }
            }
        }
        AddButton(ValueEditorIcons.plusButtonIconAlt, theme) {
            // Adds an entry under the empty key. While such an entry exists, another Add only
            // resets its value to the default.
            onChange(MapValue(entries + ("" to type.elementType.defaultValue()), type))
        }
    }
}
