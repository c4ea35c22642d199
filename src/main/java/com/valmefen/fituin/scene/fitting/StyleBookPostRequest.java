/*
 * Builds the network request that posts a style book entry for a fitting. create takes the member
 * number and region from Prefs; the closet sequence, needle, size and image region from the
 * detail; the model number; and the product numbers in filterList. ListArgs turns these into the
 * argument bundle. The resulting request is stored on the instance, with responses parsed as
 * BasicStyleBookPost and delivered to the listener.
 */
package com.valmefen.fituin.scene.fitting;

import android.os.Bundle;

import com.valmefen.fituin.bean.BasicStyleBookPost;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.StyleBookDetail;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;

import java.util.ArrayList;

public final class StyleBookPostRequest extends ApiRequest {
    private StyleBookPostRequest(RenderContext renderContext, int zIndex, Class<?> cls, ListListener listListener) {
        super(renderContext, zIndex, cls, listListener);
    }

    public static StyleBookPostRequest create(RenderContext renderContext, int closetId, FittingModel fittingModel, StyleBookDetail detail, ArrayList<Product> filterList, ListListener listListener) {
        Prefs prefs = Prefs.getInstance(renderContext.getContext());
        // An empty filterList sends null rather than an empty array.
        int[] filterArray = null;
        if (filterList.size() > 0) {
            filterArray = new int[filterList.size()];
            for (int i = 0; i < filterList.size(); i++) {
                // The cast narrows each FT_PRD_NO to an int.
                filterArray[i] = (int) filterList.get(i).FT_PRD_NO;
            }
        }
        Bundle bundle = ListArgs.buildStyleBookPostArgs(renderContext.getContext(), prefs.getMemNo(), detail.CLOSET_SEQ, fittingModel.getModelNo(), detail.NEEDLE, detail.WIDTH, detail.HEIGHT, detail.IMG_REGION_ID, prefs.getString("mem_region_id"), filterArray);
        StyleBookPostRequest request = new StyleBookPostRequest(renderContext, 1, BasicStyleBookPost.class, listListener);
        // The built request must be assigned to request here; create is the only path that sets
        // it.
        request.request = request.createRequest(bundle);
        return request;
    }
}
