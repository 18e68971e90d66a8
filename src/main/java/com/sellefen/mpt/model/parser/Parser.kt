package com.sellefen.mpt.model.parser

import com.sellefen.mpt.exe.value.Value
import com.sellefen.mpt.model.type.ResolvedType

/**
 * A declaration, with its documentation as written (blank when it has none).
 */
open class Named(val name: String, val rawDocumentation: String = "")

/**
 * An expression of the model; a default holds a literal value.
 */
sealed class Expression

class LiteralExpression(val value: Value) : Expression()

/**
 * Holds the declared types by their qualified names.
 */
class Parser(val types: MutableMap<String, ResolvedType> = mutableMapOf()) {
  fun typeForNamed(qualifiedName: String): ResolvedType? = types[qualifiedName]
}
