/*
 * A command-line entry point that turns an XML file into a Word or PowerPoint org chart. main
 * first checks all seven arguments and stores the parsed choices in static fields. It then parses
 * the XML with external entities and external DTD loading turned off, passes the document to the
 * docx or pptx builder and zips the package to the output path. The checks must run in their
 * order, because the size and margins checks read isDocx, which the doc type check sets.
 */
package xxas.oracle.apps.xxas.com;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.docx4j.model.structure.MarginsWellKnown;
import org.docx4j.model.structure.PageSizePaper;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.OpcPackage;
import org.pptx4j.model.SlideSizesWellKnown;
import org.w3c.dom.Document;

import xxas.oracle.apps.orgchart.export.CreatorDocx;
import xxas.oracle.apps.orgchart.export.CreatorPptx;
import xxas.oracle.apps.orgchart.export.OrgChartType;

public class OpenOfficeGenerator
{
	private static boolean isDocx;
	private static OrgChartType orgChartType;
	private static PageSizePaper docSize;
	private static SlideSizesWellKnown pptSize;
	private static boolean isLandscape;
	private static MarginsWellKnown margins;

	/**
	 * Arguments: input XML path, output path, docx or pptx, chart type, size, Y or N for
	 * landscape, margins.
	 */
	public static void main(String[] args) throws Exception
	{
		checkArgs(args);

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(args[0]));

			OpcPackage pkg = null;
			if(isDocx){
				pkg = CreatorDocx.createSmartArtDocx(orgChartType, docSize, isLandscape, margins, doc);
			}
			else {
				pkg = CreatorPptx.createSmartArtPkg(orgChartType, pptSize, isLandscape, doc);
			}

			// Now save it
			SaveToZipFile saver = new SaveToZipFile(pkg);
			saver.save(new java.io.File(args[1]) );

		}
		catch(Exception e)
		{
			// Any failure while parsing, building or saving is reported as one exception whose
			// message lists the arguments.
			throw(exception("Processing Error", args));
		}

	}

	private static void checkArgs(String[] args) throws Exception
	{
		// Exactly seven arguments are needed even for pptx, where args[6] is never read.
		if(args.length != 7){
			throw(exception("Invalid number of arguments", args));
		}

		checkDocType(args);
		checkOrgChartType(args);
		checkSize(args);
		checkLandscape(args);
		checkMargins(args);
	}

	private static void checkDocType(String[] args) throws Exception
	{
		String docTypeParameter = args[2];
		if(("docx".equalsIgnoreCase(docTypeParameter))
		|| ("pptx".equalsIgnoreCase(docTypeParameter)))
		{
			// Matching ignores case, so "DOCX" selects Word and "pptx" selects PowerPoint.
			isDocx = "docx".equalsIgnoreCase(docTypeParameter);
		}
		else
		{
			throw(exception("Invalid docType", args));
		}
	}

	private static void checkOrgChartType(String[] args) throws Exception
	{
		String orgChartTypeParameter = args[3];
		for(int i = 0; i < OrgChartType.values().length; i++)
		{
			// Compares against value(), not the enum name: "nameandtitle" selects NAME_AND_TITLE,
			// but "NAME_AND_TITLE" is rejected.
			if(OrgChartType.values()[i].value().equalsIgnoreCase(orgChartTypeParameter))
			{
				orgChartType = OrgChartType.values()[i];
				return;
			}
		}
		throw(exception("Invalid OrgChartType", args));
	}

	private static void checkSize(String[] args) throws Exception
	{
		String sizeParameter = args[4];
		// The accepted size values depend on the doc type, so this check must run after
		// checkDocType.
		if(isDocx)
		{
			for(int i = 0; i < PageSizePaper.values().length; i++)
			{
				if(PageSizePaper.values()[i].value().equalsIgnoreCase(sizeParameter))
				{
					docSize = PageSizePaper.values()[i];
					return;
				}
			}
		}
		else
		{
			for(int i = 0; i < SlideSizesWellKnown.values().length; i++)
			{
				if(SlideSizesWellKnown.values()[i].value().equalsIgnoreCase(sizeParameter))
				{
					pptSize = SlideSizesWellKnown.values()[i];
					return;
				}
			}
		}
		throw(exception("Invalid Size", args));
	}

	private static void checkLandscape(String[] args) throws Exception
	{
		String landscapeParameter = args[5];
		if(("Y".equalsIgnoreCase(landscapeParameter))
		|| ("N".equalsIgnoreCase(landscapeParameter)))
		{
			// Only Y or N is accepted, in either case; Y means landscape.
			isLandscape = "Y".equalsIgnoreCase(landscapeParameter);
		}
		else
		{
			throw(exception("Invalid landscape", args));
		}
	}

	private static void checkMargins(String[] args) throws Exception
	{
		// For pptx nothing is checked and margins keeps its previous value, null on a first run.
		if(isDocx)
		{
			String marginsParameter = args[6];
			for(int i = 0; i < MarginsWellKnown.values().length; i++)
			{
				// Unlike the other checks, this one compares against the enum constant name rather
				// than a value() string.
				if(MarginsWellKnown.values()[i].name().equalsIgnoreCase(marginsParameter))
				{
					margins = MarginsWellKnown.values()[i];
					return;
				}
			}
			throw(exception("Invalid Margins", args));
		}
	}

	/**
	 * Appends a comma before each argument, so "Invalid landscape" with arguments {"a","b"} gives
	 * "Invalid landscape ,a,b".
	 */
	private static Exception exception(String message, String[] args)
	{
		StringBuffer fullMessage = new StringBuffer(message);
		fullMessage.append(" ");
		for(int i = 0; i < args.length; i++)
		{
			fullMessage.append(",");
			fullMessage.append(args[i]);
		}
		return(new Exception(fullMessage.toString()));
	}
}
