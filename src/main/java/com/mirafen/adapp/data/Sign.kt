/*
 * Immutable record holding one sign's id, cat, name, mean and sym strings.
 */
package com.mirafen.adapp.data

data class Sign(
    val id: String,
    val cat: String,
    val name: String,
    val mean: String,
    val sym: String,
)
