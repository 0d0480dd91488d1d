/*
 * Binds one recent search item to a selection callback, so a no-argument call forwards that item.
 */
package com.beltador.presentation.home

import com.beltador.domain.model.RecentSearchItem

internal class RecentSearchClick(
    private val onSelectRecentSearch: (RecentSearchItem) -> Unit,
    private val search: RecentSearchItem
) : Function0<Unit> {
    override fun invoke() = onSelectRecentSearch(search)
}
