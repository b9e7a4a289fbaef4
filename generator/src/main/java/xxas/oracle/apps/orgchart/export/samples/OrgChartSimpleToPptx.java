/*
 * Sample entry point that turns samples/simple/orgchart.xml under the working directory into a
 * simple org chart on an A4 landscape slide, saved as OUT.pptx.
 */
package xxas.oracle.apps.orgchart.export.samples;

import org.pptx4j.model.SlideSizesWellKnown;

import xxas.oracle.apps.orgchart.export.OrgChartType;

/*******************************************************************************
 * 将orgchart.xml文件转换成pptx文档
 *******************************************************************************
 */
public class OrgChartSimpleToPptx extends AbstractPptxSample {

	public static void main(String[] args) throws Exception {
	     inputfilepath = System.getProperty("user.dir") + "/samples/simple/orgchart.xml";
		 // This output path is shared with the other pptx samples.
		 outputfilepath = System.getProperty("user.dir") + "/OUT.pptx";
		 create(OrgChartType.SIMPLE, SlideSizesWellKnown.A4, true);		 
	}
}
