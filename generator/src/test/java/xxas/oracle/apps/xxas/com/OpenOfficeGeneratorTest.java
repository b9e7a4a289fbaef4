/*
 * The tests run the generator's main, the sample programs and the extract utilities in-process.
 * They open each written .docx or .pptx as a ZIP and search its XML parts for the layout's
 * uniqueId, the people's names, the slide size and relationships. hierarchy and people read the
 * name tree back through ExtractFromDocx to check nesting, not just presence.
 * samplesWriteTheirOutput changes the JVM-wide user.dir property and printed replaces System.out,
 * and both restore them in finally blocks. Relative paths such as samples/simple/orgchart.xml need
 * the module folder as working directory.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.docx4j.dml.CTRegularTextRun;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.DiagramDataPart;
import org.docx4j.openpackaging.parts.relationships.Namespaces;
import org.opendope.SmartArt.dataHierarchy.ListItem;
import org.opendope.SmartArt.dataHierarchy.SmartArtDataHierarchy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xxas.oracle.apps.orgchart.export.samples.OrgChartNameAndTitleToDocx;
import xxas.oracle.apps.orgchart.export.samples.OrgChartNameAndTitleToPptx;
import xxas.oracle.apps.orgchart.export.samples.OrgChartPictureToDocx;
import xxas.oracle.apps.orgchart.export.samples.OrgChartPictureToPptx;
import xxas.oracle.apps.orgchart.export.samples.OrgChartSimpleToDocx;
import xxas.oracle.apps.orgchart.export.samples.OrgChartSimpleToPptx;
import xxas.oracle.apps.orgchart.export.util.ExtractFromDocx;
import xxas.oracle.apps.orgchart.export.util.ExtractFromPptx;

/** The generator, its argument checks, the samples and the extract utilities (run from the module folder, which holds samples/). */
public class OpenOfficeGeneratorTest {

	/**
	 * The names that the sample inputs are expected to contain; assertPeople checks only that each
	 * appears somewhere.
	 */
	static final String[] PEOPLE = {"Ada Lovelace", "Charles Babbage", "Alan Turing", "Grace Hopper", "Edsger Dijkstra", "Barbara Liskov"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads one part of the package as UTF-8 text, so that assertions can search its XML with
	 * contains.
	 */
	static String diagramData(File file, String part) throws Exception {
		try (ZipFile zip = new ZipFile(file)) {
			return new String(zip.getInputStream(zip.getEntry(part)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void assertPeople(String text) {
		for (String person : PEOPLE) {
			assertTrue(person + " missing", text.contains(person));
		}
	}

	/** The output's diagram layout part is the chart type's own SmartArt layout. */
	static void assertLayout(File file, String folder, String layout) throws Exception {
		// With layout orgChart1 this is
		// uniqueId="urn:microsoft.com/office/officeart/2005/8/layout/orgChart1". Because the
		// closing quote is included, orgChart1 cannot match a longer id that starts with it.
		String uniqueId = "uniqueId=\"urn:microsoft.com/office/officeart/2005/8/layout/" + layout + "\"";
		assertTrue(layout, diagramData(file, folder + "/diagrams/layout1.xml").contains(uniqueId));
	}

	@Test
	public void docxForEachChartType() throws Exception {
		// Each pair is the chart-type argument and the layout name it must produce.
		String[][] types = {{"picture", "pictureOrgChart"}, {"simple", "orgChart1"},
				{"NameandTitle", "NameandTitleOrganizationalChart"}, {"CirclePictureHierarchy", "CirclePictureHierarchy"}};
		for (String[] type : types) {
			File out = new File(tmp.getRoot(), type[0] + ".docx");
			// The arguments are input, output, doc type, chart type, size, landscape Y or N, and
			// margins.
			OpenOfficeGenerator.main(new String[] {"samples/simple/orgchart.xml", out.getPath(), "docx", type[0], "A4", "Y", "NORMAL"});
			assertLayout(out, "word", type[1]);
			// Every chart type must give the same tree from samples/simple/orgchart.xml: two
			// reports under Ada Lovelace, each with its own reports.
			assertEquals("Ada Lovelace[Charles Babbage[Grace Hopper], Alan Turing[Edsger Dijkstra, Barbara Liskov]]", hierarchy(out));
		}
	}

	@Test
	public void pptxWithSlideSize() throws Exception {
		File out = new File(tmp.getRoot(), "chart.pptx");
		// N asks for portrait, so the expected sldSz below has cx smaller than cy.
		OpenOfficeGenerator.main(new String[] {"samples/nametitle1/orgchart.xml", out.getPath(), "pptx", "NameandTitle", "SCREEN16x9", "N", "-"});
		String data = diagramData(out, "ppt/diagrams/data1.xml");
		assertPeople(data);
		assertTrue(data.contains("Chief Executive"));
		assertLayout(out, "ppt", "NameandTitleOrganizationalChart");
		// portrait 16:9
		assertTrue(diagramData(out, "ppt/presentation.xml").contains("<p:sldSz cx=\"5143500\" cy=\"9144000\" type=\"screen16x9\"/>"));
		assertTrue(diagramData(out, "ppt/slides/_rels/slide1.xml.rels").contains("diagrams/data1.xml"));
	}

	@Test
	public void argumentErrorsNameTheArgument() {
		String in = "samples/simple/orgchart.xml";
		// The first entry of each case is the expected message prefix and the rest are the
		// arguments. A size is valid only for some doc types: SCREEN4x3 is rejected for docx and
		// A5 for pptx.
		String[][] cases = {
				{"Invalid number of arguments", in, "out.docx", "docx"},
				{"Invalid docType", in, "out.odt", "odt", "simple", "A4", "Y", "NORMAL"},
				{"Invalid OrgChartType", in, "out.docx", "docx", "matrix", "A4", "Y", "NORMAL"},
				{"Invalid Size", in, "out.docx", "docx", "simple", "SCREEN4x3", "Y", "NORMAL"},
				{"Invalid Size", in, "out.pptx", "pptx", "simple", "A5", "Y", "NORMAL"},
				{"Invalid landscape", in, "out.docx", "docx", "simple", "A4", "yes", "NORMAL"},
				{"Invalid Margins", in, "out.docx", "docx", "simple", "A4", "Y", "HUGE"}};
		for (String[] c : cases) {
			String[] args = java.util.Arrays.copyOfRange(c, 1, c.length);
			try {
				OpenOfficeGenerator.main(args);
				// fail throws an AssertionError, which is not an Exception, so the catch below
				// does not swallow it.
				fail("accepted " + String.join(",", args));
			} catch (Exception e) {
				// The message must start with the error name, a space and a comma, for example
				// "Invalid docType ,samples/simple/orgchart.xml,<out>,odt", as the process test
				// shows.
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[0] + " ,"));
			}
		}
	}

	@Test
	public void samplesWriteTheirOutput() throws Exception {
		String dir = System.getProperty("user.dir");
		File work = tmp.newFolder("samples-run");
		copy(new File(dir, "samples"), new File(work, "samples"));
		// The samples are expected to resolve samples/ and their OUT files against user.dir, so
		// they read from and write into the temporary copy.
		System.setProperty("user.dir", work.getPath());
		try {
			File docx = new File(work, "OUT.docx");
			File pptx = new File(work, "OUT.pptx");
			assertPeople(sample(() -> OrgChartPictureToDocx.main(null), docx, "word", "pictureOrgChart"));
			assertPeople(sample(() -> OrgChartSimpleToDocx.main(null), docx, "word", "orgChart1"));
			assertTrue(sample(() -> OrgChartNameAndTitleToDocx.main(null), docx, "word", "NameandTitleOrganizationalChart").contains("Head of Research"));
			assertPeople(sample(() -> OrgChartPictureToPptx.main(null), pptx, "ppt", "pictureOrgChart"));
			// Checked now because the next pptx sample overwrites OUT.pptx.
			assertTrue(diagramData(pptx, "ppt/diagrams/_rels/data1.xml.rels").contains("image"));
			assertTrue(sample(() -> OrgChartNameAndTitleToPptx.main(null), pptx, "ppt", "NameandTitleOrganizationalChart").contains("Head of Research"));
			assertPeople(sample(() -> OrgChartSimpleToPptx.main(null), pptx, "ppt", "orgChart1"));
		} finally {
			// Restored so that later tests in the same JVM resolve paths as before.
			System.setProperty("user.dir", dir);
		}
	}

	@Test
	public void extractPrintsTheDataHierarchy() throws Exception {
		String docx = printed(() -> ExtractFromDocx.main(null));
		assertTrue(docx.contains("<odgm:SmartArtDataHierarchy"));
		assertTrue(docx.contains("<odgm:imageRef"));
		assertPeople(docx);
		String pptx = printed(() -> ExtractFromPptx.main(null));
		assertPeople(pptx);
		assertTrue(pptx.contains("Compiler Engineer"));
	}

	/** The chart's people as ExtractFromDocx reads them back: name[reports]. */
	static String hierarchy(File docx) throws Exception {
		WordprocessingMLPackage pkg = WordprocessingMLPackage.load(docx);
		DiagramDataPart part = (DiagramDataPart) pkg.getMainDocumentPart().getRelationshipsPart().getPart(
				pkg.getMainDocumentPart().getRelationshipsPart().getRelationshipByType(Namespaces.DRAWINGML_DIAGRAM_DATA));
		DiagramDataPart.setFriendlyIds(part.getJaxbElement());
		SmartArtDataHierarchy tree = new ExtractFromDocx(part).convert();
		// Maps each text id to the text of its first run in its first paragraph. The cast assumes
		// that run is a regular text run.
		Map<String, String> names = new HashMap<String, String>();
		for (SmartArtDataHierarchy.Texts.IdentifiedText t : tree.getTexts().getIdentifiedText()) {
			names.put(t.getId(), ((CTRegularTextRun) t.getT().getP().get(0).getEGTextRun().get(0)).getT());
		}
		// Starts at the first top-level item's child list. In the expected string, that list's one
		// entry is Ada Lovelace.
		return people(tree.getList().getListItem().get(0).getList(), names);
	}

	static String people(org.opendope.SmartArt.dataHierarchy.List list, Map<String, String> names) {
		StringBuilder s = new StringBuilder();
		for (ListItem item : list.getListItem()) {
			// Names are comma-separated and reports follow in brackets. For example, Alan Turing
			// with two reports gives "Alan Turing[Edsger Dijkstra, Barbara Liskov]". A contentRef
			// that has no text appends "null".
			s.append(s.length() > 0 ? ", " : "").append(names.get(item.getTextBody().getContentRef()));
			if (item.getList() != null) s.append("[").append(people(item.getList(), names)).append("]");
		}
		return s.toString();
	}

	/**
	 * A lambda target like Runnable, but one whose run may throw checked exceptions.
	 */
	interface Main { void run() throws Exception; }

	/** Runs a sample, checks its output's layout before the next sample writes the same file; returns its diagram data. */
	static String sample(Main main, File out, String folder, String layout) throws Exception {
		main.run();
		assertLayout(out, folder, layout);
		return diagramData(out, folder + "/diagrams/data1.xml");
	}

	static String printed(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream flushes on every write and uses UTF-8, so the decode after main returns sees
		// all output in the same charset.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	/**
	 * Copies a file tree recursively. Files.copy fails if a target file already exists, so the
	 * destination must be new.
	 */
	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

}
