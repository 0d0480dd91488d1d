/*
 * A saved search; the timestamp defaults to construction time in epoch milliseconds.
 */
package com.beltador.domain.model

data class RecentSearchItem(
    val id: Long = 0,
    val type: ItemType,
    val title: String,
    val subtitle: String,
    val rawParams: String,
    val timestamp: Long = System.currentTimeMillis()
)
