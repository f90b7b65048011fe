// Stand-in for Pdfium's native renderer, which the PDF viewer's pdfium-android library loads from
// .so files that the JVM under Robolectric cannot load. As a Robolectric shadow of PdfiumCore it plays
// the native part the viewer calls: a document opens when its bytes are a PDF with pages, each page
// has the size of its MediaBox (points at the given dpi), and a page renders as a plain white sheet.
// Tests and the start runner list it in their @Config(shadows = ...).
package pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.util.Size
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfiumCore::class)
class PdfiumStandIn {

    /**
     * Ignores the password, so an encrypted PDF opens or fails by its bytes alone, while Pdfium
     * uses the password to decrypt it.
     */
    @Implementation
    fun nativeOpenDocument(fd: Int, password: String?): Long = open(files.remove(fd) ?: ByteArray(0))

    @Implementation
    fun nativeGetPageCount(docPtr: Long): Int = documents.getValue(docPtr).size

    @Implementation
    fun nativeGetPageSizeByIndex(docPtr: Long, pageIndex: Int, dpi: Int): Size =
        documents.getValue(docPtr)[pageIndex].let { (width, height) -> Size(width * dpi / 72, height * dpi / 72) }

    @Implementation
    fun nativeLoadPage(docPtr: Long, pageIndex: Int): Long =
        ids.incrementAndGet().also { pages[it] = documents.getValue(docPtr)[pageIndex] }

    @Implementation
    fun nativeRenderPageBitmap(pagePtr: Long, bitmap: Bitmap, dpi: Int, startX: Int, startY: Int, width: Int, height: Int, annotations: Boolean) {
        // Fills the whole bitmap whatever startX, startY, width and height ask for, while Pdfium
        // draws into that region only.
        bitmap.eraseColor(Color.WHITE)
    }

    @Implementation
    fun nativeClosePage(pagePtr: Long) {
        pages.remove(pagePtr)
    }

    @Implementation
    fun nativeCloseDocument(docPtr: Long) {
        documents.remove(docPtr)
    }

    /** The pages of a PDF, each a /Type /Page object, sized by its own MediaBox or else the first one. */
    private fun open(data: ByteArray): Long {
        val text = String(data, Charsets.ISO_8859_1)
        val box = Regex("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]")
        fun size(match: MatchResult?) = match?.groupValues?.drop(1)?.map { it.toDouble() }
            ?.let { (x0, y0, x1, y1) -> (x1 - x0).toInt() to (y1 - y0).toInt() } ?: (612 to 792)
        val pageSizes = Regex("obj(.*?)endobj", RegexOption.DOT_MATCHES_ALL).findAll(text)
            .map { it.groupValues[1] }
            .filter { Regex("/Type\\s*/Page(?![A-Za-z])").containsMatchIn(it) }
            .map { size(box.find(it) ?: box.find(text)) }
            .toList()
        if (!text.startsWith("%PDF-") || pageSizes.isEmpty()) throw IOException("file not in PDF format or corrupted")
        return ids.incrementAndGet().also { documents[it] = pageSizes }
    }

    companion object {
        private val ids = AtomicLong()
        private val files = ConcurrentHashMap<Int, ByteArray>()
        private val documents = ConcurrentHashMap<Long, List<Pair<Int, Int>>>()
        private val pages = ConcurrentHashMap<Long, Pair<Int, Int>>()

        /** The native code reads the file through its descriptor's number: the stand-in reads it here. */
        @JvmStatic
        @Implementation
        fun getNumFd(fd: ParcelFileDescriptor): Int =
            ids.incrementAndGet().toInt().also { files[it] = FileInputStream(fd.fileDescriptor).readBytes() }
    }
}
