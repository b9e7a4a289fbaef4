/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the person actions view
 * object: a row an action, with FunctionName and ActionSelection.
 */
package oracle.apps.per.selfservice.processpeople.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;

public class PersonActionsVOImpl {

  private final List<ActionRow> rows = new ArrayList<ActionRow>();

  int size() {
    return rows.size();
  }

  void clear() {
    rows.clear();
  }

  void add(Map<String, String> action) {
    rows.add(new ActionRow(action));
  }

  Map<String, String> selected() {
    for (ActionRow row : rows) {
      if ("Y".equals(row.getAttribute("ActionSelection"))) {
        return row.action;
      }
    }
    return null;
  }

  public RowSetIterator createRowSetIterator(String name) {
    return new RowSetIterator() {
      private int at = -1;

      public void reset() {
        at = -1;
      }

      public boolean hasNext() {
        return at + 1 < rows.size();
      }

      public Row next() {
        // Past the last row this throws, where the oracle.jbo iterator's next returns null.
        return rows.get(++at);
      }

      public void closeRowSetIterator() {
      }
    };
  }

  static class ActionRow implements Row {

    final Map<String, String> action;
    private Object selection = "N";

    ActionRow(Map<String, String> action) {
      this.action = action;
    }

    /**
     * Other attribute names give null here, where a real oracle.jbo view row throws.
     */
    public Object getAttribute(String name) {
      return "FunctionName".equals(name) ? action.get("function_name") : "ActionSelection".equals(name) ? selection : null;
    }

    public void setAttribute(String name, Object value) {
      if ("ActionSelection".equals(name)) {
        selection = value;
      }
    }
  }
}
