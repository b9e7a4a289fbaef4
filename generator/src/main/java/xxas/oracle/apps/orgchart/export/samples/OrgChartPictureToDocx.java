/*
 * Sample entry point that turns samples/pic1/orgchart.xml under the working directory into a
 * picture org chart on an A3 landscape page with normal margins, saved as OUT.docx.
 */
package xxas.oracle.apps.orgchart.export.samples;

import org.docx4j.model.structure.MarginsWellKnown;
import org.docx4j.model.structure.PageSizePaper;

import xxas.oracle.apps.orgchart.export.OrgChartType;

/*******************************************************************************
 * 将orgchart.xml文件转换成docx文档
 *******************************************************************************
 */
public class OrgChartPictureToDocx extends AbstractDocxSample {

	public static void main(String[] args) throws Exception {
		inputfilepath = System.getProperty("user.dir") + "/samples/pic1/orgchart.xml";	
		// Every docx sample writes to this same OUT.docx path.
		outputfilepath = System.getProperty("user.dir") + "/OUT.docx";
		create(OrgChartType.PICTURE, PageSizePaper.A3, true, MarginsWellKnown.NORMAL);	
	}
}
