/*
 * Checks values against types at run time and fills in missing structure fields. evaluate turns an
 * expression into a value; literals are the only expressions, so it returns the literal's value.
 * checkDynamicAssignableTo tests a value's outer kind against a type, throws on a mismatch, and
 * then recurses into structure fields, list elements and map values. updateValue walks the same
 * shape, rebuilding each structure with every field present. Both methods unwrap a recursive type
 * to the type it names first. The source declaration is only passed down or named in the error
 * message.
 */
package com.sellefen.mpt.exe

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
import com.sellefen.mpt.model.parser.Expression
import com.sellefen.mpt.model.parser.LiteralExpression
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.parser.Parser
import com.sellefen.mpt.model.pathStandardType
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.regexStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.EnumResolvedType
import com.sellefen.mpt.model.type.RecursiveResolvedType
import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType
import com.sellefen.mpt.model.type.unresolved

/**
 * Holds the parser. evaluate receives the context, but a literal needs nothing from it.
 */
open class EvaluationContext(val parser: Parser)

/**
 * The when is exhaustive over the sealed Expression, so a new expression class will not compile
 * until it gets a branch here.
 */
suspend fun evaluate(context: EvaluationContext, expression: Expression): Value = when (expression) {
  is LiteralExpression -> expression.value
}

/** [currentNode] is the declaration being run, or null when there is none. */
class Stack(val currentNode: Named? = null)

/**
 * By default the stack is a Stack with no current node.
 */
class ExecutionContext(parser: Parser, val stack: Stack = Stack()) : EvaluationContext(parser) {

  /**
   * Returns when [value] may be stored under [type], else throws with a message naming both.
   */
  suspend fun checkDynamicAssignableTo(source: Named?, value: Value, type: ResolvedType) {
    // Only the value's outer kind is decided here; contents are checked after the throw. The enum
    // branch must precede the standard one, because EnumResolvedType is a StandardResolvedType of
    // type String and would otherwise accept any string.
    val assignable = when (type) {
      is RecursiveResolvedType -> return checkDynamicAssignableTo(source, value, type.consolidated)
      // A value of a structure derived from the type is accepted.
      is StructuredResolvedType -> value is StructureValue && generateSequence(value.type) { it.base }.any { it == type }
      is EnumResolvedType -> value is StringValue && value.value in type.literals
      is StandardResolvedType -> when (type.type) {
        // Int and Real do not mix: IntValue(2) fails a Real check, and RealValue(2.0) fails an Int
        // check.
        intStandardType -> value is IntValue
        realStandardType -> value is RealValue
        booleanStandardType -> value is BooleanValue
        stringStandardType, pathStandardType -> value is StringValue
        // A regex string passes only if it compiles; "a[" fails, as the test checks.
        regexStandardType -> value is StringValue && runCatching { Regex(value.value) }.isSuccess
        listStandardType -> value is ListValue
        mapStandardType -> value is MapValue
        else -> true
      }
      else -> true
    }
    if (!assignable)
      // With source Named("run") the message reads "run: 'slow' is not a Mode"; with a null
      // source, the prefix and colon are left out.
      throw IllegalArgumentException(listOfNotNull(source?.name, "'${value.label()}' is not a ${type.label}").joinToString(": "))
    // Non-standard types, and standard ones without an "Element" argument, give unresolved. Under
    // unresolved, the when above accepts any kind of element, though the elements' own contents
    // are still walked.
    val elementType = (type as? StandardResolvedType)?.elementType ?: unresolved
    // Fields are taken from the value's concrete type, which may derive from the declared one.
    // Fields that are absent are skipped, not reported.
    when (value) {
      is StructureValue -> value.type.allFields.forEach { field ->
        value.valueAt(field.name)?.let { checkDynamicAssignableTo(source, it, field.type) }
      }
      is ListValue -> value.value.forEach { checkDynamicAssignableTo(source, it, elementType) }
      is MapValue -> value.value.values.forEach { checkDynamicAssignableTo(source, it, elementType) }
      else -> {}
    }
  }

  /**
   * Returns [value] with every structure field it lacks filled, from the field's default
   * expression or else its type's default, through field values, list elements and map values.
   */
  suspend fun updateValue(source: Named?, value: Value, type: ResolvedType): Value {
    // The element type is used only for list elements and map values below.
    val elementType = when (type) {
      is RecursiveResolvedType -> return updateValue(source, value, type.consolidated)
      is StandardResolvedType -> type.elementType
      else -> unresolved
    }
    return when (value) {
      is StructureValue -> {
        // A copy of the existing entries that keeps their order. Entries whose names are not
        // fields stay in the result.
        val fields = LinkedHashMap(value.value)
        // allFields lists base fields first, so a value that starts empty comes out in that order,
        // e.g. Derived(mode: ..., job: ...).
        value.type.allFields.forEach { field ->
          val fieldValue = fields[field.name] ?: field.default?.let { evaluate(this, it) } ?: field.type.defaultValue()
          // The chosen value is itself updated, so a nested structure created from its type's
          // default gets its own fields filled, e.g. Job(retries: 3, ...).
          fields[field.name] = updateValue(source, fieldValue, field.type)
        }
        // The result keeps the value's own structure type, not the declared type.
        StructureValue(value.type, fields)
      }
      is ListValue -> ListValue(value.value.map { updateValue(source, it, elementType) }, value.type)
      is MapValue -> MapValue(value.value.mapValues { updateValue(source, it.value, elementType) }, value.type)
      else -> value
    }
  }
}
