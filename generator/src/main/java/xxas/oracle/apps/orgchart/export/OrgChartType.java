/*
 * Supported org chart layouts, each with the text OpenOfficeGenerator matches its argument
 * against, ignoring case.
 */
package xxas.oracle.apps.orgchart.export;

public enum OrgChartType
{
	PICTURE("picture"),
	NAME_AND_TITLE("NameandTitle"),
	SIMPLE("simple"),
	CIRCLE_PICTURE_HIERARCHY("CirclePictureHierarchy");

	private final String value;

    OrgChartType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
