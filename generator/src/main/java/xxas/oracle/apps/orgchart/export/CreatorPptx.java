/*
 * Builds a one-slide PresentationML package that holds a SmartArt chart. The slide is created on
 * the package's first slide layout. Four diagram parts are related from that slide: the layout
 * picked by chart type, fixed colors and quick style, and data built from the input XML. A graphic
 * frame added to the slide refers to those four relationship ids and is sized from the
 * presentation's slide size.
 */
package xxas.oracle.apps.orgchart.export;

import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.DrawingML.CreatePptxWithSmartArt;
import org.docx4j.openpackaging.parts.DrawingML.DiagramColorsPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramLayoutPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramStylePart;
import org.docx4j.openpackaging.parts.PresentationML.MainPresentationPart;
import org.docx4j.openpackaging.parts.PresentationML.SlideLayoutPart;
import org.docx4j.openpackaging.parts.PresentationML.SlidePart;
import org.pptx4j.model.SlideSizesWellKnown;
import org.pptx4j.pml.Presentation.SldSz;
import org.pptx4j.pml.Sld;
import org.w3c.dom.Document;

/*******************************************************************************
 *创建SmartArt样式pptx文件
 *******************************************************************************
 */
public class CreatorPptx extends Creator {

	public static PresentationMLPackage createSmartArtPkg(
			OrgChartType orgChartType, SlideSizesWellKnown sz, boolean landscape,
			Document xml) throws Exception {

		// The slide size and orientation chosen here are read back below to size the frame.
		PresentationMLPackage presentationMLPackage = PresentationMLPackage.createPackage(sz, landscape);
		MainPresentationPart pp = presentationMLPackage.getMainPresentationPart();
		// The new slide is based on the package's first slide layout, found by its part name.
		SlideLayoutPart layoutPart = (SlideLayoutPart) presentationMLPackage.getParts().getParts().get(
				new PartName("/ppt/slideLayouts/slideLayout1.xml"));
		SlidePart slidePart = PresentationMLPackage.createSlidePart(pp, layoutPart,
				new PartName("/ppt/slides/slide1.xml"));

		DiagramLayoutPart layout = new DiagramLayoutPart(new PartName("/ppt/diagrams/layout1.xml"));
		// The layout comes from diagramLayoutObj by chart type. The tests expect simple to give
		// orgChart1 and NameandTitle to give NameandTitleOrganizationalChart.
		layout.setJaxbElement(diagramLayoutObj.get(orgChartType));

		DiagramColorsPart colors = new DiagramColorsPart(new PartName("/ppt/diagrams/colors1.xml"));
		colors.unmarshal("colorsDef-accent1_2.xml");

		DiagramStylePart style = new DiagramStylePart(new PartName("/ppt/diagrams/quickStyle1.xml"));
		style.unmarshal("quickStyle-simple1.xml");

		DiagramDataPart data = new DiagramDataPart(new PartName("/ppt/diagrams/data1.xml"));
		// The part joins the package before createDiagramData builds its content, and
		// createDiagramData is handed the part itself.
		data.setPackage(presentationMLPackage);
		data.setJaxbElement( createDiagramData(data, xml, orgChartType) );

		//create relationships in /ppt/slides/_rels/slide1.xml.rels
		String layoutRelId = slidePart.addTargetPart(layout).getId();
		// Each id goes to createSmartArt in its own role, so the frame reaches its layout, data,
		// colors and style through the slide's relationships.
		String dataRelId = slidePart.addTargetPart(data).getId();
		String colorsRelId = slidePart.addTargetPart(colors).getId();
		String styleRelId = slidePart.addTargetPart(style).getId();

		// the SmartArt frame sits at (100000, 900000) EMU: leave that margin on the slide
		SldSz sldSz = pp.getJaxbElement().getSldSz();
		// For example, a portrait SCREEN16x9 slide of 5143500 by 9144000 EMU gives a frame of
		// 4943500 by 8144000.
		String cx = "" + (sldSz.getCx() - 200000);
		String cy = "" + (sldSz.getCy() - 1000000);

		((Sld) slidePart.getJaxbElement()).getCSld().getSpTree().getSpOrGrpSpOrGraphicFrame().add(
				CreatePptxWithSmartArt.createSmartArt(
						layoutRelId, dataRelId, colorsRelId, styleRelId, cx, cy) );
		return presentationMLPackage;
	}
}
