/*
 * Sample entry point that converts samples/nametitle1/orgchart.xml under the working directory
 * into a name-and-title org chart on an A4 landscape slide, written to OUT.pptx.
 */
package xxas.oracle.apps.orgchart.export.samples;

import org.pptx4j.model.SlideSizesWellKnown;

import xxas.oracle.apps.orgchart.export.OrgChartType;

/*******************************************************************************
 * 将orgchart.xml文件转换成pptx文档
 *******************************************************************************
 */
public class OrgChartNameAndTitleToPptx extends AbstractPptxSample {
	public static void main(String[] args) throws Exception {
	     inputfilepath = System.getProperty("user.dir") + "/samples/nametitle1/orgchart.xml";
		 // Every pptx sample uses this same output path.
		 outputfilepath = System.getProperty("user.dir") + "/OUT.pptx";
		 create(OrgChartType.NAME_AND_TITLE, SlideSizesWellKnown.A4, true);		 
	}
}
