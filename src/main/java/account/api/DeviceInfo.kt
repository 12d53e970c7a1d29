/*
 * Holds device identity fields as plain Java fields; toString prints all four under the short
 * label Info.
 */
package account.api

data class DeviceInfo(
    @JvmField
    val fingerprint: String,
    @JvmField
    val brand: String,
    @JvmField
    val model: String,
    @JvmField
    val osVersion: String,
) {
    override fun toString(): String =
        "Info(fingerprint=$fingerprint, brand=$brand, model=$model, osVersion=$osVersion)"
}
