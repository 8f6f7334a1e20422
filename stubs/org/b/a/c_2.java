// Shortened name of json-simple's JSONObject (org.json.simple.JSONObject, served by Maven Central):
// a thin subclass, so the objects that org.b.a.a.b_2 parses are both c_2 and JSONObject.
package org.b.a;

import org.json.simple.JSONObject;

public class c_2 extends JSONObject {
    private static final long serialVersionUID = 1L;
}
