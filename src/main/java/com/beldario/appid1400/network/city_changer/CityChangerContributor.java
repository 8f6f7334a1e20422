/*
 * An empty class that declares no fields or methods.
 */
package com.beldario.appid1400.network.city_changer;

public class CityChangerContributor
{
}
