// Shortened name of json-simple's JSONArray (org.json.simple.JSONArray, served by Maven Central):
// a thin subclass, so the arrays that org.b.a.a.b_2 parses are both a_2 and JSONArray.
package org.b.a;

import org.json.simple.JSONArray;

public class a_2 extends JSONArray {
    private static final long serialVersionUID = 1L;
}
