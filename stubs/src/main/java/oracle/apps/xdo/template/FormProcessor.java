/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): fills a PDF form template with
 * XFDF data (&lt;field name="..."&gt;&lt;value&gt;...&lt;/value&gt;&lt;/field&gt;) through PDFBox,
 * and flattens the filled fields into the page.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormProcessor {

  private InputStream template;
  private InputStream data;
  private OutputStream output;

  public void setTemplate(InputStream template) {
    this.template = template;
  }

  public void setData(InputStream xfdf) {
    this.data = xfdf;
  }

  public void setDataString(String xfdf) {
    this.data = new ByteArrayInputStream(xfdf.getBytes(StandardCharsets.UTF_8));
  }

  public void setOutput(OutputStream output) {
    this.output = output;
  }

  public boolean process() throws Exception {
    NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getElementsByTagName("field");
    try (PDDocument document = PDDocument.load(template)) {
      PDAcroForm form = document.getDocumentCatalog().getAcroForm();
      for (int i = 0; i < fields.getLength(); i++) {
        Element field = (Element) fields.item(i);
        PDField target = form.getField(field.getAttribute("name"));
        NodeList value = field.getElementsByTagName("value");
        if (target != null && value.getLength() > 0) {
          target.setValue(value.item(0).getTextContent());
        }
      }
      form.flatten();
      document.save(output);
    }
    return true;
  }
}
