/*
 * Callbacks every SubActivity screen implements: setting its action bar title and loading the side
 * menu.
 */
package com.beldario.appid1400.helper;

public interface SubInterface {
    void setActionBarTitle();
    void loadLeftMenu();
}
