// Stand-in for emoji2's package-private MetadataListReader.read(ByteBuffer), which DispatchRunnable kind 4
// calls: the emoji metadata table of a mapped font file, read by the real reader (reached by reflection).
package metadata

import androidx.emoji2.text.flatbuffer.MetadataList
import java.nio.ByteBuffer

object MetadataReader {
    fun read(buffer: ByteBuffer): MetadataList =
        Class.forName("androidx.emoji2.text.MetadataListReader").getDeclaredMethod("read", ByteBuffer::class.java)
            .apply { isAccessible = true }.invoke(null, buffer) as MetadataList
}
