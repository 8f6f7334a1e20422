// Shortened name of json-simple's JSONParser (org.json.simple.parser.JSONParser, served by Maven
// Central): a(String) parses like parse(String), but builds its objects as org.b.a.c_2 and its
// arrays as org.b.a.a_2 (the app's code casts to those), and fails with org.b.a.a.c_2.
package org.b.a.a;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class b_2 extends JSONParser {

    private static final ContainerFactory SHORTENED_CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new org.b.a.c_2();
        }

        @Override
        public List creatArrayContainer() {
            return new org.b.a.a_2();
        }
    };

    /** parse(String): a c_2, an a_2, a String, a Number, a Boolean or null. */
    public Object a(String s) throws c_2 {
        try {
            return parse(s, SHORTENED_CONTAINERS);
        } catch (ParseException e) {
            throw new c_2(e);
        }
    }
}
