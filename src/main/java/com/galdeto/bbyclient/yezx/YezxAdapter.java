/*
 * Declares an empty class with no members or behavior.
 */
package com.galdeto.bbyclient.yezx;

public class YezxAdapter {
}
