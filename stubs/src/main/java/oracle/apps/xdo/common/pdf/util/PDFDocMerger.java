/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): merges PDF documents one after another.
 */
package oracle.apps.xdo.common.pdf.util;

import java.io.InputStream;
import java.io.OutputStream;

public class PDFDocMerger {

  public PDFDocMerger(InputStream[] documents, OutputStream output) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public boolean mergePDFDocs() {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }
}
