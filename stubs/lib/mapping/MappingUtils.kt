// Stand-in for core's TypefaceCompatUtil.mmap under the name DispatchRunnable kind 4 calls: the font file at
// uri mapped into memory (null when it cannot be opened).
package mapping

import android.content.Context
import android.net.Uri
import androidx.core.graphics.TypefaceCompatUtil
import java.nio.ByteBuffer

object MappingUtils {
    fun mapFile(context: Context, uri: Uri): ByteBuffer? = TypefaceCompatUtil.mmap(context, null, uri)
}
