package com.beltador.domain.repository

import com.beltador.domain.model.RecentSearchItem
import kotlinx.coroutines.flow.Flow

/**
 * The limit default of 10 lives on the interface; overriding implementations cannot redeclare it.
 */
interface RecentSearchesRepository {
    
    /**
     * Récupère les recherches récentes.
     * @param limit Nombre maximum de résultats (par défaut 10)
     */
    fun getRecentSearches(limit: Int = 10): Flow<List<RecentSearchItem>>
    
    /**
     * Ajoute une recherche à l'historique.
     */
    suspend fun addRecentSearch(search: RecentSearchItem)
    
    /**
     * Efface tout l'historique des recherches.
     */
    suspend fun clearHistory()
}
