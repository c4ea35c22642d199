/*
 * Builds the product endpoint by appending "/product" to AppConfig.apiV2Url.
 */
package com.valmefen.fituin;

public final class ProductConfig {
	
	public static final String productUrl = AppConfig.apiV2Url + "/product";
}
