// Stand-in for compose-ui-unit's Velocity (a packed pair of floats; R8 name units.Duration2) as
// app/signin/SignInResultHandler.kt uses it from a flattened copy: value is the packed pair, and minus
// subtracts two packed pairs through the real Velocity.
package units

import androidx.compose.ui.unit.Velocity

class Duration2(@JvmField val value: Long) {
    companion object {
        fun minus(first: Long, second: Long): Long {
            val result = unpack(first) - unpack(second)
            return (result.x.toRawBits().toLong() shl 32) or (result.y.toRawBits().toLong() and 0xffffffffL)
        }

        private fun unpack(packed: Long) = Velocity(Float.fromBits((packed shr 32).toInt()), Float.fromBits(packed.toInt()))
    }
}
