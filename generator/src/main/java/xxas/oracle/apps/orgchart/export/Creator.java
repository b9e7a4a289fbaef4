/*
 * Builds SmartArt diagram data for an org chart from an XML document. When the class loads, it
 * reads one .glox layout package per chart type, keeps its layout definition and compiles a
 * per-type XSLT from it. createDiagramData runs that XSLT to turn the input XML into a layout
 * tree, then runs one shared stylesheet to turn the tree into a JAXB diagram data model.
 */
package xxas.oracle.apps.orgchart.export;

import java.io.StringReader;
import java.util.EnumMap;
import java.util.HashMap;

import javax.xml.bind.util.JAXBResult;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.docx4j.XmlUtils;
import org.docx4j.dml.diagram.CTDataModel;
import org.docx4j.dml.diagram.CTDiagramDefinition;
import org.docx4j.jaxb.Context;
import org.docx4j.openpackaging.io.LoadFromZipNG;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramLayoutPart;
import org.docx4j.utils.ResourceUtils;
import org.glox4j.openpackaging.packages.GloxPackage;
import org.w3c.dom.Document;

public class Creator {

	/**
	 * Layout definition read from each type's .glox package, keyed by chart type.
	 */
	static EnumMap<OrgChartType, CTDiagramDefinition> diagramLayoutObj = new EnumMap<OrgChartType, CTDiagramDefinition>(OrgChartType.class);
	/**
	 * Compiled XSLT per chart type that turns input XML into a layout tree; every enum value is
	 * loaded, so a lookup never returns null.
	 */
	static EnumMap<OrgChartType, Templates> layoutTreeCreatorXslt = new EnumMap<OrgChartType, Templates>(OrgChartType.class);
	/**
	 * Shared second-stage stylesheet, the same for every chart type.
	 */
	static Templates layoutTree2DiagramDataXslt;

	// Loads the SmartArt layout definition for each org chart type and prepares its XSLT templates
	static
	{
		// The two arrays pair up by index, so keys[i] takes the layout from glox[i]; they must
		// stay the same length and order.
		OrgChartType[] keys = new OrgChartType[] {OrgChartType.PICTURE, OrgChartType.SIMPLE, OrgChartType.NAME_AND_TITLE, OrgChartType.CIRCLE_PICTURE_HIERARCHY};
		String[] glox         = new String[]     {"pictureOrgChart.glox", "orgChart1.glox", "NameandTitleOrganizationalChart.glox", "CirclePictureHierarchy.glox"};

		try
		{
			for(int i = 0; i < glox.length; i++) {
				LoadFromZipNG loader = new LoadFromZipNG();
				System.out.println("Loading SmartArt/" + glox[i]);
				GloxPackage gloxPackage = (GloxPackage) loader.get(ResourceUtils.getResource("SmartArt/" + glox[i]));
				diagramLayoutObj.put(keys[i], (CTDiagramDefinition) gloxPackage.getDiagramLayoutPart().getJaxbElement());
				layoutTreeCreatorXslt.put(keys[i], DiagramLayoutPart.generateLayoutTreeXSLT(diagramLayoutObj.get(keys[i])));
				layoutTree2DiagramDataXslt = XmlUtils.getTransformerTemplate(new StreamSource(ResourceUtils.getResource("org/docx4j/openpackaging/parts/DrawingML/DiagramLayoutTree4AlgHier.xslt")));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any load failure makes class initialisation fail, so the first use of Creator throws
			// and the class stays unusable.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Runs two transforms in sequence: first the chart type's generated XSLT over the XML, then
	 * the shared stylesheet over the resulting layout tree.
	 */
	public static CTDataModel createDiagramData(DiagramDataPart data, Document xml, OrgChartType orgChartType) throws Exception
	{
		Source myList = new DOMSource(xml);
		String tmpXslStr = DiagramLayoutPart.generateLayoutTree(myList, layoutTreeCreatorXslt.get(orgChartType));
		System.out.println(tmpXslStr);

		// Collects the second transform's output as JAXB objects instead of text.
		JAXBResult result = new JAXBResult(Context.jc);

		HashMap<String, Object> settings = new HashMap<String, Object>();

		// The stylesheet receives these as parameters: the original XML document and the target
		// diagram data part.
		settings.put("list", xml);
		settings.put("DiagramDataPart", data);
		XmlUtils.transform(new StreamSource(new StringReader(tmpXslStr)), layoutTree2DiagramDataXslt, settings, result);

		Object ddJaxb =  result.getResult();
		// XmlUtils.unwrap returns the same model object each time, so the model passed to
		// setFriendlyIds is the one returned.
		DiagramDataPart.setFriendlyIds(XmlUtils.unwrap(ddJaxb) );
		return (CTDataModel)XmlUtils.unwrap( ddJaxb );
	}
}
