/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): merges PDF documents one after
 * another through PDFBox.
 */
package oracle.apps.xdo.common.pdf.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class PDFDocMerger {

  private final InputStream[] documents;
  private final OutputStream output;

  public PDFDocMerger(InputStream[] documents, OutputStream output) {
    this.documents = documents;
    this.output = output;
  }

  /** Throws IllegalStateException when there is no document to merge. */
  public boolean mergePDFDocs() {
    if (documents.length == 0) {
      throw new IllegalStateException("XDO: no PDF documents to merge");
    }
    PDFMergerUtility merger = new PDFMergerUtility();
    for (InputStream document : documents) {
      merger.addSource(document);
    }
    merger.setDestinationStream(output);
    try {
      merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
    } catch (java.io.IOException e) {
      throw new IllegalStateException("XDO: merging failed", e);
    }
    return true;
  }
}
