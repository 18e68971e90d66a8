package com.sellefen.ui.mpt

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType.Companion.KeyUp
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.sellefen.mpt.exe.ExecutionContext
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.widget.theme.Theme

import java.util.concurrent.CancellationException

import kotlinx.coroutines.runBlocking

/**
 * Shows an editor for a value of the given type and checks every edit with updateValue. ended
 * receives the current value on Enter or Ok, and null on Escape or Cancel.
 */
@Composable
fun ValueEditorBox(
    type: ResolvedType,
    value: MutableState<Value> = remember { mutableStateOf(type.defaultValue()) },
    errorMessage: MutableState<String?> = remember { mutableStateOf(null) },
    mpt: ExecutionContext,
    theme: Theme,
    verticalState: ScrollState,
    ended: (result: Value?) -> Unit,
) {
    // Checks the starting value once for each type, so the error row and the Ok button are correct
    // before any edit. The check runs again if the type changes.
    LaunchedEffect(type){
        value.value = updateValue(mpt, type, errorMessage, value.value)
    }

    Column(
        Modifier
            .focusable()
            .onKeyEvent {
                // Only KeyUp events act, so a single key press calls ended once.
                if (it.type == KeyUp && it.key == Key.Enter) {
                    ended(value.value)
                } else if (it.type == KeyUp && it.key == Key.Escape) {
                    ended(null)
                }
                // Returning false leaves the event unconsumed, so enclosing handlers still receive
                // it.
                false
            }
    ) {
        // weight(1f) gives the scrolling editor all the height left over after the button row.
        Box(modifier = Modifier.padding(8.dp).weight(1f)){
            Box(Modifier.verticalScroll(verticalState)) {
                // Each edit passes through updateValue. When the edit is rejected, the edited
                // value is still stored and shown next to the error message.
                ValueEditor(Modifier, type, value.value, mpt, theme) {
                    // The edit callback is not a coroutine, so runBlocking runs the suspend check
                    // on the calling thread before the value is assigned.
                    runBlocking {
                        value.value = updateValue(mpt, type, errorMessage, it)
                    }
                }
            }
            // The scrollbar uses the same verticalState as the scroll modifier, so the two stay in
            // step.
            VerticalScrollbar(adapter = rememberScrollbarAdapter(verticalState),
                modifier = Modifier.align(Alignment.CenterEnd))
        }

        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically){
            errorMessage.value?.let {
                Text(it, color = theme.colors.error, style = theme.textBold)
            }
            // The weighted spacer pushes the buttons to the right end of the row.
            Spacer(Modifier.weight(1f))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ok stays disabled while an error message is set.
                TextButton(
                    onClick = { ended(value.value) },
                    enabled = errorMessage.value == null,
                    colors = theme.colors.primaryButton())
                {
                    Text("Ok", style = theme.text)
                }

                TextButton(
                    onClick = { ended(null) },
                    colors = theme.colors.lightButton())
                {
                    Text("Cancel", style = theme.text)
                }
            }
        }
    }
}

/**
 * Checks that value can be assigned to type at the stack's current node, then lets the context
 * produce the updated value. On success it clears the error and returns that result. On any
 * failure it records the message and returns the input unchanged.
 */
private suspend fun updateValue(mpt: ExecutionContext, type: ResolvedType, errorMessage: MutableState<String?>, value: Value): Value=
    try {
        val source = mpt.stack.currentNode
        mpt.checkDynamicAssignableTo(source, value, type)
        val result = mpt.updateValue(source, value, type)
        errorMessage.value = null
        result
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine, such as a restarted LaunchedEffect,
        // is not shown as an invalid value.
        throw e
    } catch (e: Throwable) {
        // Used when the exception carries no message.
        errorMessage.value = e.message ?: "Value is invalid"
        value
    }
