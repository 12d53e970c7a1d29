package account.api

data class DeviceInfo(
    val fingerprint: String,
    val brand: String,
    val model: String,
    val osVersion: String,
) {
    /**
     * Prints under the label "Info", not the class name, and includes all fields.
     */
    override fun toString(): String =
        "Info(fingerprint=$fingerprint, brand=$brand, model=$model, osVersion=$osVersion)"
}
