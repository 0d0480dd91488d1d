/*
 * Tags an item, such as a recent search, as flight, hotel or car.
 */
package com.beltador.domain.model

enum class ItemType { FLIGHT, HOTEL, CAR }
