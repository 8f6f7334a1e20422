/*
 * Declares the downloadJSON and onResume callbacks that an implementing activity must provide.
 */
package com.beldario.appid1400.helper;

public interface ActivityInterface {
    void downloadJSON();

    void onResume();
}
