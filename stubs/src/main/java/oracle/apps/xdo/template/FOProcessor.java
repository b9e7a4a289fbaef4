/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): renders XML data with an XSL-FO
 * stylesheet: the JDK's XSLT makes the formatting objects, Apache FOP renders them to PDF
 * (format 1) or RTF (format 2).
 */
package oracle.apps.xdo.template;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

public class FOProcessor {

  public static final byte FORMAT_PDF = 1;
  public static final byte FORMAT_RTF = 2;

  private InputStream data;
  private InputStream template;
  private OutputStream output;
  private byte format = FORMAT_PDF;

  public void setData(InputStream data) {
    this.data = data;
  }

  public void setTemplate(InputStream xslFo) {
    this.template = xslFo;
  }

  public void setOutput(OutputStream output) {
    this.output = output;
  }

  public void setOutputFormat(byte format) {
    this.format = format;
  }

  public void process() throws Exception {
    FopFactory fopFactory = FopFactory.newInstance(new java.io.File(".").toURI());
    String mime = format == FORMAT_RTF ? MimeConstants.MIME_RTF : MimeConstants.MIME_PDF;
    TransformerFactory.newInstance().newTransformer(new StreamSource(template))
        .transform(new StreamSource(data), new SAXResult(fopFactory.newFop(mime, output).getDefaultHandler()));
  }
}
