/*
 * Stand-in for Oracle Application Framework (not the real product): a row set iterator.
 */
package oracle.jbo;

public interface RowSetIterator {

  void reset();

  boolean hasNext();

  Row next();

  void closeRowSetIterator();
}
