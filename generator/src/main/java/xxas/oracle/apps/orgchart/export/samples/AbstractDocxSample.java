/*
 * Parses the XML file at the inherited inputfilepath into a DOM, turns it into a SmartArt docx
 * through CreatorDocx and saves it to outputfilepath. Subclasses must set both static paths before
 * calling create, because the method reads them when it runs.
 */
package xxas.oracle.apps.orgchart.export.samples;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.docx4j.model.structure.MarginsWellKnown;
import org.docx4j.model.structure.PageSizePaper;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.w3c.dom.Document;

import xxas.oracle.apps.orgchart.export.CreatorDocx;
import xxas.oracle.apps.orgchart.export.OrgChartType;

public abstract class AbstractDocxSample extends AbstractSample {	
	public static void create(OrgChartType orgChartType, PageSizePaper sz, boolean landscape, MarginsWellKnown margins) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The DOM is parsed namespace-aware, so elements keep their namespace URIs for the
		// conversion.
		dbf.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(inputfilepath));		
		WordprocessingMLPackage pkg = CreatorDocx.createSmartArtDocx(orgChartType, sz, landscape, margins, doc);
		// A parse or save failure propagates as an exception, and then nothing is printed.
		SaveToZipFile saver = new SaveToZipFile(pkg);
		saver.save(new File(outputfilepath));
		System.out.println("Done! saved " + outputfilepath);
	}
}
