/*
 * Reads the SmartArt data part of samples/pic1/picture.docx and prints it as pretty-printed
 * data-hierarchy XML through the DiagramDataUnflatten conversion. The subclass hooks the text
 * handling: each point that carries text has its text body stored once in the shared texts list,
 * keyed by the point's model ID. The list item holds only a reference to that ID.
 */
package xxas.oracle.apps.orgchart.export.util;

import java.io.File;

import org.docx4j.XmlUtils;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.diagram.CTPt;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataUnflatten;
import org.docx4j.relationships.Relationship;
import org.opendope.SmartArt.dataHierarchy.ListItem;
import org.opendope.SmartArt.dataHierarchy.SmartArtDataHierarchy;
import org.opendope.SmartArt.dataHierarchy.TextBody;

public class ExtractFromDocx extends DiagramDataUnflatten {
	
	/**
	 * Returns the point's text body, or null when it has none, in which case the list item is left
	 * without a TextBody.
	 */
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
	
	public ExtractFromDocx(DiagramDataPart diagramDataPart) { 
		super(diagramDataPart);
		// Assigned in the constructor so that the inherited conversion sees "rootPict" when
		// convert runs.
		PRESNAME_FOR_IMAGE = "rootPict";
	}
	
	public static void main(String[] args) throws Exception {
		WordprocessingMLPackage wordMLPackage;
		
		wordMLPackage = WordprocessingMLPackage.load(new File(System.getProperty("user.dir") + "/samples/pic1/picture.docx"));
		
		Relationship r = wordMLPackage.getMainDocumentPart()
				.getRelationshipsPart().getRelationshipByType(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramData");
		if (r==null) {
			System.out.println("No SmartArt found in this docx."); 
			return;
		}
		DiagramDataPart thisPart = (DiagramDataPart)wordMLPackage.getMainDocumentPart().getRelationshipsPart().getPart(r);
		// This runs before convert, so the model IDs copied into IdentifiedText and contentRef are
		// the ones setFriendlyIds leaves.
		DiagramDataPart.setFriendlyIds(thisPart.getJaxbElement());
		
		ExtractFromDocx diagramDataUnflatten = new ExtractFromDocx(thisPart);
		
		String exchange = XmlUtils.marshaltoString(diagramDataUnflatten.convert(), true, true);	
		
		System.out.println(exchange);		
	}
}
