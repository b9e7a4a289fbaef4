/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): fills a PDF form template with XFDF data.
 */
package oracle.apps.xdo.template;

import java.io.InputStream;
import java.io.OutputStream;

public class FormProcessor {

  public void setTemplate(InputStream template) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setData(InputStream xfdf) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setDataString(String xfdf) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setOutput(OutputStream output) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public boolean process() throws Exception {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }
}
