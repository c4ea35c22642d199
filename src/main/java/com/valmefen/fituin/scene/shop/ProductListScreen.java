/*
 * Builds the API request for a filtered product list. create turns the fitting actor, keyword, and
 * the collection, brand and category filters into a Bundle through ListArgs. It then constructs
 * the request with BasicProductList as the response type, fills in the built request and returns
 * it. Because the constructor is private, create is the only way to obtain one.
 */
package com.valmefen.fituin.scene.shop;

import android.os.Bundle;

import com.valmefen.fituin.bean.BasicProductList;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.mcgraphics.RenderContext;

import java.util.ArrayList;

public final class ProductListScreen extends ApiRequest {

	private ProductListScreen(RenderContext context, int requestType, Class<?> responseType, ListListener listener) {
		super(context, requestType, responseType, listener);
	}

	public final static ProductListScreen create(RenderContext context, int requestType, int fittingActor, String keyword, ArrayList<String> collectionIds,
		ArrayList<Long> brandIds, ArrayList<Long> category, ListListener listener) {
		Bundle params = ListArgs.productListParams(context.getContext(), fittingActor, keyword, collectionIds, brandIds, category);
		ProductListScreen instance = new ProductListScreen(context, requestType, BasicProductList.class, listener);
		instance.request = instance.buildRequest(params);
		return instance;
	}
}
