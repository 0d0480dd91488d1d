package com.beltador.domain.model

// ── Recent Searches ──────────────────────────────────────────────────────────

enum class ItemType { FLIGHT, HOTEL, CAR }
