/*
 * Pptx counterpart of the docx sample flow: it parses the file at inputfilepath into a
 * namespace-aware DOM, builds a presentation package through CreatorPptx for the given slide size
 * and orientation, and saves it to outputfilepath. Both static paths must be set before create is
 * called.
 */
package xxas.oracle.apps.orgchart.export.samples;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.pptx4j.model.SlideSizesWellKnown;
import org.w3c.dom.Document;

import xxas.oracle.apps.orgchart.export.CreatorPptx;
import xxas.oracle.apps.orgchart.export.OrgChartType;

public abstract class AbstractPptxSample extends AbstractSample{
	public static void create(OrgChartType orgChartType, SlideSizesWellKnown sz, boolean landscape) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(inputfilepath));		
		// Unlike the docx path, no margins are passed; only the slide size and the landscape flag
		// go to CreatorPptx.
		PresentationMLPackage pkg = CreatorPptx.createSmartArtPkg(orgChartType, sz, landscape, doc);
		SaveToZipFile saver = new SaveToZipFile(pkg);
		saver.save(new File(outputfilepath));
		System.out.println("Done! saved " + outputfilepath);
	}
}
