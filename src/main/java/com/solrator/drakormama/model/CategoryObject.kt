/*
 * Immutable id and value string pair, compared by content as a data class.
 */
package com.solrator.drakormama.model

data class CategoryObject(
    val id: String,
    val value: String
)
