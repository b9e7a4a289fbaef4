/*
 * Builds an in-memory Word package that holds one SmartArt org chart sized to the page's writable
 * area. createSmartArtDocx creates the package and fills four diagram parts: a layout chosen by
 * chart type, fixed colors and style, and data built from the input DOM. It links each part to the
 * main document part and appends a drawing that refers to the parts by relationship ID. The
 * package is returned unsaved, so the caller must save it.
 */
package xxas.oracle.apps.orgchart.export;

import org.docx4j.UnitsOfMeasurement;
import org.docx4j.dml.diagram.CTDiagramDefinition;
import org.docx4j.model.structure.MarginsWellKnown;
import org.docx4j.model.structure.PageDimensions;
import org.docx4j.model.structure.PageSizePaper;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.CreateDocxWithSmartArt;
import org.docx4j.openpackaging.parts.DrawingML.DiagramColorsPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramLayoutPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramStylePart;
import org.w3c.dom.Document;

/*******************************************************************************
 *创建SmartArt样式docx文件
 *******************************************************************************
 */
public class CreatorDocx extends Creator {
	
	public static WordprocessingMLPackage createSmartArtDocx(
			OrgChartType orgChartType, PageSizePaper sz, boolean landscape,
			MarginsWellKnown margins, Document xml) throws Exception {
		
		WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.createPackage(sz, landscape);
		
		DiagramLayoutPart layout = new DiagramLayoutPart();		
		layout.setJaxbElement((CTDiagramDefinition) diagramLayoutObj.get(orgChartType));
		
		DiagramColorsPart colors = new DiagramColorsPart();	
		colors.unmarshal("colorsDef-accent1_2.xml");

		DiagramStylePart style = new DiagramStylePart();			
		style.unmarshal("quickStyle-simple1.xml");
				
		DiagramDataPart data = new DiagramDataPart();	
		// The data part is attached to the package before createDiagramData receives it, so the
		// part already belongs to this package while its content is built.
		data.setPackage(wordMLPackage);
		data.setJaxbElement( createDiagramData(data, xml, orgChartType) );
		
		//create relationships in /word/_rels/document.xml.rels 
		String layoutRelId = wordMLPackage.getMainDocumentPart().addTargetPart(layout).getId();
		String dataRelId = wordMLPackage.getMainDocumentPart().addTargetPart(data).getId();
		String colorsRelId = wordMLPackage.getMainDocumentPart().addTargetPart(colors).getId();
		String styleRelId = wordMLPackage.getMainDocumentPart().addTargetPart(style).getId();
		PageDimensions pd = new PageDimensions();
		pd.setPgSize(sz, landscape);
		pd.setMargins(margins);
		
		// Extent in EMU, as a string: the writable width and height (page minus margins) in twips,
		// times 635, so 1440 twips (one inch) becomes 914400.
		String cx = "" + UnitsOfMeasurement.twipToEMU(pd.getWritableWidthTwips());
		String cy = "" + UnitsOfMeasurement.twipToEMU(pd.getWritableHeightTwips());
		
		// The drawing names its four parts only through these relationship IDs, so every part must
		// be added before this call.
		wordMLPackage.getMainDocumentPart().addObject( 
				CreateDocxWithSmartArt.createSmartArt(
						layoutRelId, dataRelId, colorsRelId, styleRelId, cx, cy) );
		return wordMLPackage;
	}
}
