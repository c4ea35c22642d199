/*
 * Builds a paged request for the style books of a fitting model as an ApiRequest. The factory
 * reads the stored member number and region from Prefs and adds the page index and model number.
 * It passes request type 0 and the BasicStyleBookList response type to the base constructor, then
 * stores the built request on the object.
 */
package com.valmefen.fituin.scene.stylebook;

import android.os.Bundle;

import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.bean.BasicStyleBookList;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;

public final class StyleBookListRequest extends ApiRequest {

    private StyleBookListRequest(final RenderContext renderContext, int requestType,
            Class<?> responseType, ListListener listener) {
        super(renderContext, requestType, responseType, listener);
    }

    /**
     * pageIndex is passed through unchanged; callers get objects only through this factory, with
     * request already built.
     */
    public static StyleBookListRequest create(final RenderContext renderContext, int requestType,
            int pageIndex, final FittingModel model, ListListener listener) {
        final Prefs prefs = Prefs.getInstance(renderContext.getContext());
        // Values are passed by position: member number, page index, model id, region id. The model
        // must not be null, because getModelNo is called on it.
        Bundle args = ListArgs.styleBookListParams(renderContext.getContext(),
                prefs.getMemNo(), pageIndex, model.getModelNo(), prefs.getString("mem_region_id"));
        StyleBookListRequest self = new StyleBookListRequest(
                renderContext, 0, BasicStyleBookList.class, listener);
        self.request = self.buildRequest(args);
        return self;
    }
}
