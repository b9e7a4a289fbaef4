/*
 * Finds the SmartArt data part inside samples/sibtrans1/OrgChart_NameTitle.pptx and prints its
 * content as pretty-printed data-hierarchy XML through the DiagramDataUnflatten conversion. Text
 * handling matches the docx extractor: each point with text adds one IdentifiedText that holds the
 * text under the point's model ID. The list item keeps only a TextBody whose contentRef names that
 * ID.
 */
package xxas.oracle.apps.orgchart.export.util;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.docx4j.XmlUtils;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.diagram.CTPt;
import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataUnflatten;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.PartName;
import org.opendope.SmartArt.dataHierarchy.ListItem;
import org.opendope.SmartArt.dataHierarchy.SmartArtDataHierarchy;
import org.opendope.SmartArt.dataHierarchy.TextBody;

public class ExtractFromPptx extends DiagramDataUnflatten{

	public CTTextBody processText(ListItem thisListItem, CTPt thisPoint) { 				
		
		CTTextBody texts = thisPoint.getT();
		
		if (texts != null) {
			// Create our SmartArtDataHierarchyIdentifiedTexts, set it up
			SmartArtDataHierarchy.Texts.IdentifiedText wrapper = this.getDataHierarchyObjectFactory().createSmartArtDataHierarchyTextsIdentifiedText();
			wrapper.setId(thisPoint.getModelId());
			wrapper.setT(texts);
			
			// Add it
			this.getTexts().getIdentifiedText().add(wrapper);
			
			// Create our TextBody
			TextBody textBody = 
				this.getDataHierarchyObjectFactory().createTextBody();
			textBody.setContentRef(thisPoint.getModelId());
			
			// Add it to the list
			thisListItem.setTextBody(textBody);				
			
		}
		return texts;			
	}	
	
	public ExtractFromPptx(DiagramDataPart diagramDataPart) { 
		super(diagramDataPart);
		// Set in the constructor so that convert uses "rootPict".
		PRESNAME_FOR_IMAGE = "rootPict";
	}
	
	public static void main(String[] args) throws Exception {
		PresentationMLPackage pMLPackage = PresentationMLPackage
				.load(new File(
						System.getProperty("user.dir")
								+ "/samples/sibtrans1/OrgChart_NameTitle.pptx"));
		DiagramDataPart thisPart = null;
		// Parts are found by content type rather than by relationship. Only the first diagram-data
		// part met in the iteration is used, and any further diagrams are ignored.
		Set<Map.Entry<PartName, Part>> parts = pMLPackage.getParts().getParts()
				.entrySet();
		for (Map.Entry<PartName, Part> entry : parts) {
			if (entry
					.getValue()
					.getContentType()
					.equals("application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml")) {

				thisPart = (DiagramDataPart) entry
						.getValue();
				break;
			}
		}
		
		if (thisPart==null) {
			System.out.println("No SmartArt found in this docx."); 
			return;
		}

		// Model IDs are rewritten before conversion, so the IDs copied into the output are the
		// ones setFriendlyIds leaves.
		DiagramDataPart.setFriendlyIds(thisPart.getJaxbElement());

		ExtractFromPptx diagramDataUnflatten = new ExtractFromPptx(
				thisPart);

		String exchange = XmlUtils.marshaltoString(
				diagramDataUnflatten.convert(), true, true);

		System.out.println(exchange);
	}
}
