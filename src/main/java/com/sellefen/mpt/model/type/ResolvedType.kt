/*
 * Describes the types that values are checked, filled and edited against. These are standard types
 * with optional type arguments; enums as String types with a list of literals; structures with an
 * optional base; named references resolved lazily through the parser; and operation, parametric
 * and unresolved types. Each type gives a label for messages and a default value. A structure's
 * default is empty, and ExecutionContext.updateValue fills in its fields. Because an enum is a
 * standard type, any when over these types must test for the enum before the standard branch.
 */
package com.sellefen.mpt.model.type

import com.sellefen.mpt.exe.value.BooleanValue
import com.sellefen.mpt.exe.value.IntValue
import com.sellefen.mpt.exe.value.ListValue
import com.sellefen.mpt.exe.value.MapValue
import com.sellefen.mpt.exe.value.NothingValue
import com.sellefen.mpt.exe.value.RealValue
import com.sellefen.mpt.exe.value.StringValue
import com.sellefen.mpt.exe.value.StructureValue
import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.StandardType
import com.sellefen.mpt.model.booleanStandardType
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.mapStandardType
import com.sellefen.mpt.model.parser.Expression
import com.sellefen.mpt.model.parser.Named
import com.sellefen.mpt.model.parser.Parser
import com.sellefen.mpt.model.pathStandardType
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.regexStandardType
import com.sellefen.mpt.model.stringStandardType

sealed class ResolvedType {
  abstract val label: String
  abstract fun defaultValue(): Value
}

/**
 * A standard type; "Element" in [argumentTypes] is the element type of a List and the value type
 * of a Map.
 */
open class StandardResolvedType(
  val type: StandardType,
  val argumentTypes: Map<String, ResolvedType> = emptyMap(),
) : ResolvedType() {
  /**
   * Arguments are shown by value in map order, e.g. List<Int>; the "Element" key itself is not
   * shown.
   */
  override val label: String
    get() = type.name + if (argumentTypes.isEmpty()) "" else
      argumentTypes.values.joinToString(", ", "<", ">") { it.label }

  /**
   * Falls back to the shared unresolved type, under which the assignability check accepts any kind
   * of value.
   */
  val elementType: ResolvedType get() = argumentTypes["Element"] ?: unresolved

  /**
   * Matching is by StandardType instance, since StandardType defines no equality. A separately
   * made StandardType("Int") would fall through to NothingValue.
   */
  override fun defaultValue(): Value = when (type) {
    intStandardType -> IntValue(0)
    realStandardType -> RealValue(0.0)
    // These values keep this type, so a value records whether it is a String, Path or Regex.
    stringStandardType, pathStandardType, regexStandardType -> StringValue("", this)
    booleanStandardType -> BooleanValue(false)
    listStandardType -> ListValue(emptyList(), this)
    mapStandardType -> MapValue(emptyMap(), this)
    else -> NothingValue
  }
}

/**
 * An enum: its values are StringValues holding one of its literals.
 */
class EnumResolvedType(val name: String, val literals: List<String>) :
  StandardResolvedType(stringStandardType) {
  /**
   * Shown by its name, e.g. Mode, not String.
   */
  override val label get() = name
  /**
   * The first literal, e.g. "fast"; an empty literal list makes first() throw
   * NoSuchElementException.
   */
  override fun defaultValue(): Value = StringValue(literals.first(), this)
}

/**
 * A structure field; [default] is its default expression, [source] the declaration it came from.
 */
class TypeWithName(
  val name: String,
  val type: ResolvedType,
  val default: Expression? = null,
  val source: Named? = null,
)

class StructuredResolvedType(
  val qualifiedName: String?,
  val fields: List<TypeWithName>,
  val base: StructuredResolvedType? = null,
) : ResolvedType() {
  /**
   * Walks the whole base chain, base fields first, and builds the list anew on every read.
   */
  val allFields: List<TypeWithName> get() = (base?.allFields ?: emptyList()) + fields
  /**
   * An unnamed structure is labelled by its fields, e.g. (x: Int, y: Real).
   */
  override val label get() = qualifiedName ?: allFields.joinToString(", ", "(", ")") { "${it.name}: ${it.type.label}" }

  /** The field values are filled in by the update of the execution context. */
  override fun defaultValue(): Value = StructureValue(this, emptyMap())
}

/**
 * A type that names a declared type, so that a structure can hold itself.
 */
class RecursiveResolvedType(val name: String, parser: Parser) : ResolvedType() {
  /**
   * Looked up on first use, so the named type may be registered after this reference is made. An
   * unknown name gives an UnresolvedType labelled with that name.
   */
  val consolidated: ResolvedType by lazy { parser.typeForNamed(name) ?: UnresolvedType(name) }
  override val label get() = name
  override fun defaultValue() = consolidated.defaultValue()
}

class OperationResolvedType(val parameterTypes: List<ResolvedType>, val resultType: ResolvedType) : ResolvedType() {
  /**
   * Labelled as, e.g., (Int, Real) -> String.
   */
  override val label get() = parameterTypes.joinToString(", ", "(", ") -> ") { it.label } + resultType.label
  override fun defaultValue(): Value = NothingValue
}

class ParametricResolvedType(val name: String) : ResolvedType() {
  override val label get() = name
  override fun defaultValue(): Value = NothingValue
}

class UnresolvedType(override val label: String) : ResolvedType() {
  override fun defaultValue(): Value = NothingValue
}

val unresolved = UnresolvedType("Unresolved")
