/*
 * Holds input and output path strings, static, for subclasses to share.
 */
package xxas.oracle.apps.orgchart.export.samples;

public abstract class AbstractSample {
	protected static String inputfilepath;
	protected static String outputfilepath;
}
