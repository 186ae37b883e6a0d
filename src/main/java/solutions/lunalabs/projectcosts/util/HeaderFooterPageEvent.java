/*
 * Writes fixed text on each PDF page through iText page events. When a page starts, a tagline goes
 * at its top right. When it ends, a link string goes at the bottom left and "page N" at the bottom
 * right. Positions are in points from the bottom-left corner, 10 in from the side edges.
 */
package solutions.lunalabs.projectcosts.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class HeaderFooterPageEvent extends PdfPageEventHelper {

    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        // With right alignment the x value is where the text ends, so the tagline stops 10 points
        // before the right edge, 20 below the top.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
                new Phrase("Project Costs - track where your money goes"),
                writer.getPageSize().getWidth() - 10, writer.getPageSize().getHeight() - 20, 0);
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
                new Phrase("https://vendor.example"),
                10, 20, 0);

        // getPageNumber gives the number of the page being finished, so each page shows its own
        // number.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
                new Phrase("page " + document.getPageNumber()),
                writer.getPageSize().getWidth() - 10, 20, 0);
    }
}
