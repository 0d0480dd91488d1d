package com.beltador.domain.repository

import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.ItemType
import kotlinx.coroutines.flow.Flow

/**
 * Repository pour la gestion des favoris.
 */
interface FavoritesRepository {
    
    /**
     * Tous les favoris.
     */
    fun getAllFavorites(): Flow<List<FavoriteItem>>
    
    /**
     * Favoris filtrés par type.
     */
    fun getFavoritesByType(type: ItemType): Flow<List<FavoriteItem>>
    
    /**
     * Ajoute ou retire un favori.
     * @return true si ajouté, false si retiré
     */
    suspend fun toggleFavorite(item: FavoriteItem): Boolean
    
    /**
     * Supprime un favori spécifique.
     */
    suspend fun removeFavorite(itemId: String)
    
    /**
     * Vérifie si un élément est en favori.
     */
    suspend fun isFavorite(itemId: String): Boolean
    
    /**
     * Vérifie si un élément est en favori (Flow réactif).
     */
    fun isFavoriteFlow(itemId: String): Flow<Boolean>
}
