/*
 * Holds an id with its value string; equality and copies come from data class.
 */
package com.solrator.drakormama.model

data class IklanObject(
    val id: String,
    val value: String
)
