/*
 * Tests the editor box through the Compose test rule, and tests the execution context directly.
 * The first test takes a Job structure through a bad edit, a fix, an added list element, Ok and
 * Cancel, and records each callback result. The second fills and checks a nested structure whose
 * list holds a derived structure. It then checks that a wrong enum literal, an invalid regex, and
 * a base value under a derived type are each refused.
 */
package com.sellefen.ui.mpt

import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.sellefen.mpt.exe.ExecutionContext
import com.sellefen.mpt.exe.value.IntValue
import com.sellefen.mpt.exe.value.ListValue
import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.parser.LiteralExpression
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.parser.Parser
import com.sellefen.mpt.model.regexStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.widget.theme.Theme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test

class ValueEditorBoxTest {
  @get:Rule
  val rule = createComposeRule()

  private val int = StandardResolvedType(intStandardType)
  private val mode = EnumResolvedType("Mode", listOf("fast", "safe"))
  private val intList = StandardResolvedType(listStandardType, mapOf("Element" to int))
  /**
   * Only retries has a default expression, so its editor is the one text field expected to show
   * "3".
   */
  private val job = StructuredResolvedType("Job", listOf(
    TypeWithName("retries", int, LiteralExpression(IntValue(3))),
    TypeWithName("name", StandardResolvedType(stringStandardType)),
    TypeWithName("mode", mode),
    TypeWithName("ports", intList),
  ))
  private val mpt = ExecutionContext(Parser(mutableMapOf("Job" to job)))

  @Test
  fun editsAStructureUntilOkOrCancel() {
    val results = mutableListOf<Value?>()
    rule.setContent {
      // Each callback result is appended in order, so results[0] comes from Ok and results[1] from
      // Cancel.
      ValueEditorBox(job, mpt = mpt, theme = Theme(), verticalState = rememberScrollState()) { results += it }
    }
    rule.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("abc")
    // "abc" parses to a StringValue, so the Int check fails and its message is expected on screen.
    rule.onNodeWithText("'abc' is not a Int").assertExists()
    // Ok is expected to stay disabled while the value fails its check.
    rule.onNodeWithText("Ok").assertIsNotEnabled()
    rule.onNode(hasSetTextAction() and hasText("abc")).performTextReplacement("5")
    rule.onNodeWithText("'abc' is not a Int").assertDoesNotExist()
    // ports is the only list or map in Job, so this is its Add button, and it appends IntValue(0).
    rule.onNodeWithContentDescription("Add").performClick()
    rule.onNodeWithText("Ok").assertIsEnabled().performClick()
    // Cancel is clicked after Ok, so Ok is expected to leave the box in place.
    rule.onNodeWithText("Cancel").performClick()
    val saved = results[0] as StructureValue
    // The stored retries is the value parsed from "5".
    assertEquals("5", saved.valueAt("retries")?.label())
    assertEquals("[0]", saved.valueAt("ports")?.label())
    assertNull(results[1])
  }

  @Test
  fun checkAndUpdateFollowTheTypes() = runBlocking {
    val base = StructuredResolvedType("Base", listOf(TypeWithName("mode", mode)))
    val derived = StructuredResolvedType("Derived", listOf(TypeWithName("job", job)), base)
    val holder = StructuredResolvedType("Holder", listOf(TypeWithName("bases", StandardResolvedType(listStandardType, mapOf("Element" to base)))))
    // derived.defaultValue() is empty. The update fills its base field mode with "fast", and its
    // own job with a Job whose retries comes from the default 3.
    val value = mpt.updateValue(null, StructureValue(holder, mapOf("bases" to ListValue(listOf(derived.defaultValue())))), holder)
    assertEquals("Holder(bases: [Derived(mode: fast, job: Job(retries: 3, name: , mode: fast, ports: []))])", value.label())
    // Passes, because Base lies on the base chain of the Derived value held where Base is
    // declared.
    mpt.checkDynamicAssignableTo(null, value, holder)

    // The enum check compares the literal, so "slow" fails although the value carries the Mode
    // type.
    val wrongMode = StructureValue(base, mapOf("mode" to StringValue("slow", mode)))
    assertEquals("run: 'slow' is not a Mode",
      assertThrows(IllegalArgumentException::class.java) { runBlocking { mpt.checkDynamicAssignableTo(Named("run"), wrongMode, base) } }.message)
    assertThrows(IllegalArgumentException::class.java) {
      runBlocking { mpt.checkDynamicAssignableTo(null, StringValue("a["), StandardResolvedType(regexStandardType)) }
    }
    // The reverse fails: walking up from Base never reaches Derived.
    assertThrows(IllegalArgumentException::class.java) { runBlocking { mpt.checkDynamicAssignableTo(null, base.defaultValue(), derived) } }
    // Makes the runBlocking block end in Unit, so the test method returns Unit.
    Unit
  }
}
