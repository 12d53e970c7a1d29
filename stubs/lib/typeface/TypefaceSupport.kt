// Stand-in for core's TypefaceCompat and its private typeface implementation (impl) as DispatchRunnable
// kind 4 calls them: createTypeface hands on to TypefaceCompat.createFromFontInfo.
package typeface

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

object TypefaceSupport {
    @JvmField val impl = Impl()

    class Impl {
        fun createTypeface(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? =
            TypefaceCompat.createFromFontInfo(context, null, fonts, style)
    }
}
