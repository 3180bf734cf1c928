/*
 * Stand-in for the native pdfium core (com.shockwave.pdfium.PdfiumCore of pdfium-android, whose
 * libjniPdfium cannot be had) under the manual viewer (android-pdf-viewer's PDFView), as a Robolectric
 * shadow registered in src/test/resources/robolectric.properties. It opens the document from the bytes
 * or the file descriptor the viewer hands over, answers its page count and page sizes from the file
 * (crop box and rotation, in pixels at the screen's dpi as pdfium does) and draws a page into the
 * bitmap the viewer asks for, through the pure-Java Apache PDFBox. Links are not read: a tap finds none.
 */
package standin;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfiumCore.class)
public class PdfiumStandIn {
    private final Map<Long, PDDocument> documents = new HashMap<>();
    private final Map<Long, long[]> pages = new HashMap<>();
    private long next;

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        // A wrong password surfaces as PDFBox's InvalidPasswordException rather than
        // pdfium-android's PdfPasswordException, so code that checks for the latter will not see
        // it.
        documents.put(++next, Loader.loadPDF(data, password));
        return next;
    }

    /**
     * The descriptor's number. The library reads it from Android's FileDescriptor field "descriptor",
     * which the host's FileDescriptor names "fd" (reading it needs --add-opens java.base/java.io).
     */
    @Implementation
    protected static int getNumFd(ParcelFileDescriptor fdObj) {
        return fdObj.getFd();
    }

    /** fd is the file's descriptor number (getNumFd); the file is read through /proc. */
    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        // The whole file is read into memory at once through Linux's /proc, so this answers only
        // on a host that has /proc, where pdfium reads the descriptor itself.
        return nativeOpenMemDocument(Files.readAllBytes(Paths.get("/proc/self/fd/" + fd)), password);
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) throws IOException {
        documents.remove(docPtr).close();
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get(docPtr).getNumberOfPages();
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        float[] points = points(documents.get(docPtr).getPage(pageIndex));
        return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
    }

    /** The page's width and height in points as shown: its crop box, turned by its rotation. */
    private static float[] points(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? new float[]{box.getWidth(), box.getHeight()} : new float[]{box.getHeight(), box.getWidth()};
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        pages.put(++next, new long[]{docPtr, pageIndex});
        return next;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        pages.remove(pagePtr);
    }

    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) {
        return new long[0];
    }

    /** Draws the page scaled to drawWidth x drawHeight at (startX, startY) of the bitmap, on white. */
    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawWidth, int drawHeight, boolean renderAnnot) throws IOException {
        long[] page = pages.get(pagePtr);
        PDDocument document = documents.get(page[0]);
        float[] points = points(document.getPage((int) page[1]));
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE); // PDFBox clears the page's area with it
        graphics.translate(startX, startY);
        PDFRenderer renderer = new PDFRenderer(document);
        renderer.setAnnotationsFilter(annotation -> renderAnnot);
        renderer.renderPageToGraphics((int) page[1], graphics, drawWidth / points[0], drawHeight / points[1]);
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        bitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }
}
