/*
 * Stand-in for Oracle BI Publisher (XDO) (not the real product): runs a template of the template table on XML data.
 */
package oracle.apps.xdo.oa.schema.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.apps.fnd.common.AppsContext;

public class TemplateHelper {

  public static void processTemplate(AppsContext context, String applicationShortName, String templateCode,
      String language, String territory, InputStream data, byte outputType, Properties properties,
      OutputStream output) throws Exception {
    throw new UnsupportedOperationException("BI Publisher stand-in: job 17 (issue 5)");
  }
}
