/*
 * Checks how ValueView renders a structure value against its declared type, and the type labels,
 * defaults and field lists that this rendering relies on. The resolved types declared as fields
 * are shared by both tests. The first test sets the content on the Compose rule and then finds
 * nodes by their text. The second test makes plain assertions and needs no UI.
 */
package com.sellefen.ui.mpt

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.sellefen.mpt.exe.EvaluationContext
import com.sellefen.mpt.exe.value.IntValue
import com.sellefen.mpt.exe.value.ListValue
import com.sellefen.mpt.exe.value.MapValue
import com.sellefen.mpt.exe.value.NothingValue
import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.mapStandardType
import com.sellefen.mpt.model.parser.LiteralExpression
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.parser.Parser
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.OperationResolvedType
import com.sellefen.mpt.model.type.RecursiveResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.TypeWithName
import com.sellefen.widget.theme.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class ValueViewTest {
  @get:Rule
  val rule = createComposeRule()

  private val int = StandardResolvedType(intStandardType)
  private val string = StandardResolvedType(stringStandardType)
  private val mode = EnumResolvedType("Mode", listOf("fast", "safe"))
  private val address = StructuredResolvedType("Address", listOf(TypeWithName("street", string)))
  /**
   * House passes Address as its third argument, and allFields is expected to list Address's street
   * ahead of House's own rooms.
   */
  private val house = StructuredResolvedType("House", listOf(TypeWithName("rooms", int)), address)

  @Test
  fun showsAStructureByItsFieldTypes() {
    val person = StructuredResolvedType("Person", listOf(
      TypeWithName("full_name", string, source = Named("full_name", "Given and family name")),
      TypeWithName("age", int, LiteralExpression(IntValue(3))),
      TypeWithName("mode", mode),
      TypeWithName("scores", StandardResolvedType(listStandardType, mapOf("Element" to int))),
      TypeWithName("limits", StandardResolvedType(mapStandardType, mapOf("Element" to int))),
      TypeWithName("home", address),
      TypeWithName("office", address),
    ))
    // The parser registers types under their names, and the evaluation context wraps that parser.
    val mpt = EvaluationContext(Parser(mutableMapOf("Person" to person, "Address" to address, "House" to house)))
    // The value gives no age or office, so "3" can only come from age's literal default. Home
    // holds a House where Address is declared, which is why "Rooms" and "5" are expected as well.
    val value = StructureValue(person, mapOf(
      "full_name" to StringValue("Ada"),
      "mode" to StringValue("safe", mode),
      "scores" to ListValue(listOf(IntValue(11), IntValue(12))),
      "limits" to MapValue(mapOf("cpu" to IntValue(4))),
      "home" to StructureValue(house, mapOf("street" to StringValue("Main"), "rooms" to IntValue(5))),
    ))
    rule.setContent { ValueView(value, person, mpt, theme = Theme()) }
    // Field names such as full_name and rooms are expected as "Full name" and "Rooms". The Named
    // source adds its description as separate text.
    listOf("Full name", "Given and family name", "Ada", "Age", "3", "safe", "11", "12", "cpu", "4", "Main", "Rooms", "5")
      .forEach { rule.onNodeWithText(it).assertExists() }
    // The office is missing: it shows as an empty Address, beside the House's street.
    rule.onAllNodesWithText("Street").assertCountEquals(2)
  }

  @Test
  fun typesGiveTheirLabelsDefaultsAndFields() {
    // Only House is registered here, so the null lookup for Address shows that a parent type is
    // not registered along with its child.
    val parser = Parser(mutableMapOf("House" to house))
    assertEquals("List<Int>", StandardResolvedType(listStandardType, mapOf("Element" to int)).label)
    assertEquals("(Int, String) -> Mode", OperationResolvedType(listOf(int, string), mode).label)
    // The enum default is expected to be its first entry, "fast".
    assertEquals("fast", mode.defaultValue().label())
    assertEquals(NothingValue, OperationResolvedType(emptyList(), int).defaultValue())
    assertEquals(listOf("street", "rooms"), house.allFields.map { it.name })
    // The recursive type resolves its name through the parser to the registered House.
    assertEquals(house, RecursiveResolvedType("House", parser).consolidated)
    assertNull(parser.typeForNamed("Address"))
  }
}
