package com.sellefen.mpt.model

/**
 * One of the standard types of the model, known by its name.
 */
class StandardType(val name: String)

val intStandardType = StandardType("Int")
val realStandardType = StandardType("Real")
val stringStandardType = StandardType("String")
val pathStandardType = StandardType("Path")
val regexStandardType = StandardType("Regex")
val booleanStandardType = StandardType("Boolean")
val listStandardType = StandardType("List")
val mapStandardType = StandardType("Map")
val nothingStandardType = StandardType("Nothing")
