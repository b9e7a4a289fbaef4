/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the JDK 1.1
 * collections HashMap that OA Framework's forward methods take; a java.util.HashMap.
 */
package com.sun.java.util.collections;

public class HashMap extends java.util.HashMap<Object, Object> {
}
