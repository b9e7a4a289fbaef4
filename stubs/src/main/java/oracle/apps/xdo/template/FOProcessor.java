/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): renders XML data with an XSL-FO stylesheet.
 */
package oracle.apps.xdo.template;

import java.io.InputStream;
import java.io.OutputStream;

public class FOProcessor {

  public void setData(InputStream data) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setTemplate(InputStream xslFo) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setOutput(OutputStream output) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void setOutputFormat(byte format) {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }

  public void process() throws Exception {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 18 (issue 6)");
  }
}
