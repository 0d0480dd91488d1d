/*
 * Immutable record of one booking; unless given, timestamp is the construction time and status is
 * Confirmed.
 */
package com.beltador.domain.model

data class BookingItem(
    val id: String,
    val type: ItemType,
    val title: String,
    val subtitle: String,
    val details: String,
    val priceEur: Double,
    val timestamp: Long = System.currentTimeMillis(),
    val status: String = "Confirmed"
)
