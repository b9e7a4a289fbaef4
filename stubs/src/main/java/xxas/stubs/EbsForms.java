/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): the file data of
 * the xdo_lobs rows. "form:Title;FIELD,FIELD" is a one-page PDF form with those text fields,
 * "pdf:Title;Text" a plain one-page PDF, both made with PDFBox; anything else names a resource
 * beside ebs-data.txt.
 */
package xxas.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

public class EbsForms {

  static byte[] fileData(String file) throws IOException {
    if (file.startsWith("form:") || file.startsWith("pdf:")) {
      String[] parts = file.substring(file.indexOf(':') + 1).split(";", 2);
      return pdf(parts[0], file.startsWith("form:") ? parts[1].split(",") : null, file.startsWith("pdf:") ? parts[1] : null);
    }
    try (InputStream in = EbsDatabase.class.getResourceAsStream(file)) {
      return in.readAllBytes();
    }
  }

  private static byte[] pdf(String title, String[] fields, String text) throws IOException {
    try (PDDocument document = new PDDocument()) {
      PDPage page = new PDPage(PDRectangle.A4);
      document.addPage(page);
      try (PDPageContentStream content = new PDPageContentStream(document, page)) {
        content.beginText();
        content.setFont(PDType1Font.HELVETICA_BOLD, 14);
        content.newLineAtOffset(50, 780);
        content.showText(title);
        content.setFont(PDType1Font.HELVETICA, 10);
        if (text != null) {
          content.newLineAtOffset(0, -30);
          content.showText(text);
        }
        for (int i = 0; fields != null && i < fields.length; i++) {
          content.newLineAtOffset(0, i == 0 ? -40 : -30);
          content.showText(fields[i]);
        }
        content.endText();
      }
      if (fields != null) {
        PDAcroForm form = new PDAcroForm(document);
        document.getDocumentCatalog().setAcroForm(form);
        PDResources resources = new PDResources();
        resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
        form.setDefaultResources(resources);
        form.setDefaultAppearance("/Helv 10 Tf 0 g");
        for (int i = 0; i < fields.length; i++) {
          PDTextField field = new PDTextField(form);
          field.setPartialName(fields[i]);
          PDAnnotationWidget widget = field.getWidgets().get(0);
          widget.setRectangle(new PDRectangle(250, 772 - 40 - 30 * i, 300, 16));
          widget.setPage(page);
          page.getAnnotations().add(widget);
          form.getFields().add(field);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      document.save(out);
      return out.toByteArray();
    }
  }
}
