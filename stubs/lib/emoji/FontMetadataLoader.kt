// Stand-ins for emoji2's package-private FontRequestEmojiCompatConfig.FontRequestMetadataLoader as
// DispatchRunnable kind 4 (its font fetch) reads it: lock, callback, context, retrieveFontInfo, cleanUp;
// and for MetadataRepo's private constructor (MetadataRepository), reached by reflection.
package emoji

import android.content.Context
import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.flatbuffer.MetadataList

interface FontMetadataLoader {
    val lock: Any
    val callback: EmojiCompat.MetadataRepoLoaderCallback?
    val context: Context

    fun retrieveFontInfo(): FontsContractCompat.FontInfo

    fun cleanUp()
}

@Suppress("FunctionName")
fun MetadataRepository(typeface: Typeface, metadata: MetadataList): MetadataRepo =
    MetadataRepo::class.java.getDeclaredConstructor(Typeface::class.java, MetadataList::class.java)
        .apply { isAccessible = true }.newInstance(typeface, metadata)
