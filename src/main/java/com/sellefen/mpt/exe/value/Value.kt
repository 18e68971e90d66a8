/*
 * Defines the run-time values: booleans, Long ints, doubles, strings, lists, string-keyed maps,
 * structures and one shared nothing value. Each value reports a resolved type and a plain-text
 * label. Lists, maps and structures build their labels from their members' labels, so labels nest,
 * as in Holder(bases: [Derived(mode: fast, ...)]).
 */
package com.sellefen.mpt.exe.value

import com.sellefen.mpt.model.booleanStandardType
import com.sellefen.mpt.model.intStandardType
import com.sellefen.mpt.model.listStandardType
import com.sellefen.mpt.model.mapStandardType
import com.sellefen.mpt.model.nothingStandardType
import com.sellefen.mpt.model.realStandardType
import com.sellefen.mpt.model.stringStandardType
import com.sellefen.mpt.model.type.ResolvedType
import com.sellefen.mpt.model.type.StandardResolvedType
import com.sellefen.mpt.model.type.StructuredResolvedType

sealed class Value {
  abstract val type: ResolvedType

  /** The field of that name for a structure, null otherwise. */
  open fun valueAt(name: String): Value? = null

  /** The value as plain text. */
  abstract fun label(): String
}

class BooleanValue(val value: Boolean) : Value() {
  /**
   * Boolean, Int and Real values build their type themselves, so such a value never carries an
   * argument-bearing or enum type.
   */
  override val type = StandardResolvedType(booleanStandardType)
  override fun label() = value.toString()
}

class IntValue(val value: Long) : Value() {
  override val type = StandardResolvedType(intStandardType)
  override fun label() = value.toString()
}

class RealValue(val value: Double) : Value() {
  override val type = StandardResolvedType(realStandardType)
  override fun label() = value.toString()
}

/** A String, Path, Regex or enum value, by its [type]. */
class StringValue(val value: String, override val type: ResolvedType = StandardResolvedType(stringStandardType)) :
  Value() {
  /**
   * An empty string labels as nothing at all, as in "name: " in the test.
   */
  override fun label() = value
}

/**
 * The default type has no "Element" argument; the editors pass their declared type to keep it.
 */
class ListValue(val value: List<Value>, override val type: ResolvedType = StandardResolvedType(listStandardType)) :
  Value() {
  override fun label() = value.joinToString(", ", "[", "]") { it.label() }
}

class MapValue(val value: Map<String, Value>, override val type: ResolvedType = StandardResolvedType(mapStandardType)) :
  Value() {
  /**
   * Entries follow the map's iteration order, e.g. {a: 1.0, b: 2.5}.
   */
  override fun label() = value.entries.joinToString(", ", "{", "}") { "${it.key}: ${it.value.label()}" }
}

class StructureValue(override val type: StructuredResolvedType, val value: Map<String, Value>) : Value() {
  val qualifiedName get() = type.qualifiedName
  /**
   * Returns null both for a name that is not a field and for a field not yet filled.
   */
  override fun valueAt(name: String) = value[name]
  /**
   * Only filled fields appear, so a fresh default structure labels as Settings().
   */
  override fun label() = type.label + value.entries.joinToString(", ", "(", ")") { "${it.key}: ${it.value.label()}" }
}

/**
 * A single instance, returned as the default of every type that has no data default.
 */
object NothingValue : Value() {
  override val type = StandardResolvedType(nothingStandardType)
  override fun label() = "nothing"
}
