package com.beltador.domain.model

/**
 * CarFilter - Filter options for car results
 */
data class CarFilter(
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val selectedCategories: Set<CarCategory> = emptySet(),
    val transmission: Transmission? = null,
    val selectedCompanies: Set<String> = emptySet()
)
