/*
 * Loads the Android tariff list without an access key, drops invalid plans, and orders the rest
 * for display.
 */
package account.api

import account.api.ApiClient.requireString
import java.util.regex.Pattern

internal object TariffsLoader {
    private val planPattern = Pattern.compile("[a-z0-9-]{1,40}")

    fun load(): List<TariffPlan> {
        // optInt gives 0 for missing fields, so such plans fail the positive-value filter. Sorting
        // puts codes without "premium" first, then cheaper first; e.g. a basic plan at 300
        // precedes a premium plan at 200.
        return ApiClient.requestObjectList("/api/v2/tariffs?platform=android", null)
            .map { item ->
                TariffPlan(
                    code = item.requireString("code"),
                    priceKopecks = item.optInt("priceKopecks"),
                    durationHours = item.optInt("durationHours"),
                    deviceLimit = item.optInt("deviceLimit"),
                )
            }
            .filter { planPattern.matcher(it.code).matches() && it.priceKopecks > 0 && it.durationHours > 0 && it.deviceLimit > 0 }
            .sortedWith(compareBy<TariffPlan> { if (it.code.contains("premium")) 1 else 0 }.thenBy { it.priceKopecks })
    }
}
