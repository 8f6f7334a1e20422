package com.beldario.appid1400.map_module;

/**
 * Declares no members. All behaviour comes from the superclass.
 */
public class OAuthApi extends org.scribe.a.a.b_2 {
}
