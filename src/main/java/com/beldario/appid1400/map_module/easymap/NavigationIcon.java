/*
 * The two shapes the toolbar's navigation icon animates between.
 */
package com.beldario.appid1400.map_module.easymap;

enum NavigationIcon {
    BURGER,
    ARROW
}
