/*
 * Converts euro amounts into a display currency by a fixed rate and prints them after the currency
 * symbol.
 */
package com.beltador.domain.model

enum class Currency(val code: String, val symbol: String, val rateFromEur: Double) {
    EUR("EUR", "€", 1.0),
    USD("USD", "$", 1.08),
    GBP("GBP", "£", 0.85);

    /**
     * Rounds to whole units: 100 EUR as USD gives 108.0 and prints "$108".
     */
    fun format(amountEur: Double): String {
        val converted = amountEur * rateFromEur
        return when (this) {
            EUR -> "$symbol${String.format("%.0f", converted)}"
            USD -> "$symbol${String.format("%.0f", converted)}"
            GBP -> "$symbol${String.format("%.0f", converted)}"
        }
    }

    /**
     * Format with 2 decimal places
     */
    fun formatDecimal(amountEur: Double): String {
        // Same conversion, but keeps two decimals: 10 EUR as GBP gives 8.5 and prints "£8.50".
        val converted = amountEur * rateFromEur
        return when (this) {
            EUR -> "$symbol${String.format("%.2f", converted)}"
            USD -> "$symbol${String.format("%.2f", converted)}"
            GBP -> "$symbol${String.format("%.2f", converted)}"
        }
    }
}
