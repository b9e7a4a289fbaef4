/*
 * Stand-in for Oracle Application Framework (not the real product): a web bean.
 */
package oracle.apps.fnd.framework.webui.beans;

public interface OAWebBean {
}
