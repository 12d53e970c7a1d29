/*
 * Starts a payment for one plan by posting an empty JSON body with the access key and parsing the
 * checkout.
 */
package account.api

import org.json.JSONObject
import java.util.regex.Pattern

internal class PaymentCreator(
    private val planCode: String,
    private val accessKey: String,
) {
    fun execute(): PaymentCheckout {
        // Lowercase letters, digits and hyphens, 1–40 long, so the code goes into the query
        // unescaped.
        require(Pattern.matches("[a-z0-9-]{1,40}", planCode))
        val path = "/api/v2/payments?plan=${planCode}"
        val value = ApiClient.requestObject(path, "POST", JSONObject(), accessKey)
        return ApiClient.parsePayment(value)
    }
}
