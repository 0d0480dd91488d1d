/*
 * Describes a saved item for display, with its price in euros and a creation time in milliseconds
 * taken when the object is built.
 */
package com.beltador.domain.model

data class FavoriteItem(
    val id: String,
    val itemId: String,
    val type: ItemType,
    val title: String,
    val subtitle: String,
    val imageUrl: String? = null,
    val basePriceEur: Double,
    val metadataJson: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
