/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): runs the template that the EBS
 * database stand-in's xdo_lobs table holds for an application and template code on XML data:
 * output type 1 is PDF and 2 RTF (through FOProcessor); 3 is the stylesheet's own output,
 * asked for with its parameter format = HTML.
 */
package oracle.apps.xdo.oa.schema.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.xdo.template.FOProcessor;
import xxas.stubs.EbsDatabase;

public class TemplateHelper {

  public static void processTemplate(AppsContext context, String applicationShortName, String templateCode,
      String language, String territory, InputStream data, byte outputType, Properties properties,
      OutputStream output) throws Exception {
    InputStream template = null;
    for (Map<String, String> lob : EbsDatabase.get().table("xdo_lobs")) {
      if ("TEMPLATE".equals(lob.get("lob_type")) && lob.get("lob_code").equals(templateCode)
          && lob.get("application_short_name").equals(applicationShortName)) {
        template = EbsDatabase.class.getResourceAsStream(lob.get("file"));
      }
    }
    if (template == null) {
      throw new IllegalArgumentException("XDO: no template " + applicationShortName + "." + templateCode);
    }
    if (outputType == 3) {
      Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(template));
      transformer.setParameter("format", "HTML");
      transformer.transform(new StreamSource(data), new StreamResult(output));
      return;
    }
    FOProcessor processor = new FOProcessor();
    processor.setData(data);
    processor.setTemplate(template);
    processor.setOutput(output);
    processor.setOutputFormat(outputType);
    processor.process();
  }
}
