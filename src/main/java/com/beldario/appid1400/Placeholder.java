/*
 * Declares an empty final class with no members or behaviour.
 */
package com.beldario.appid1400;

public final class Placeholder {

}
