/*
 * Builds a delete call for one style book as an ApiRequest. The factory reads the stored member
 * number and region from Prefs and passes request type 1 and the BasicStyleBookDelete response
 * type to the base constructor. It stores the built request on the object before returning it.
 */
package com.valmefen.fituin.scene.stylebook;

import android.os.Bundle;

import com.valmefen.fituin.bean.BasicStyleBookDelete;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;

public final class StyleBookDeleteRequest extends ApiRequest {

    private StyleBookDeleteRequest(final RenderContext renderContext, int requestType,
            Class<?> responseType, ListListener listener) {
        super(renderContext, requestType, responseType, listener);
    }

    /**
     * The constructor is private, so callers get objects only through this factory, with request
     * already built.
     */
    public static StyleBookDeleteRequest create(
            final RenderContext renderContext, int requestType, final StyleBook styleBook,
            ListListener listener) {
        final Prefs prefs = Prefs.getInstance(renderContext.getContext());
        // ListArgs.styleBookDeleteParams takes its values by position: member number, style book sequence, then
        // region id.
        Bundle args = ListArgs.styleBookDeleteParams(renderContext.getContext(),
                prefs.getMemNo(), styleBook.SL_SEQ, prefs.getString("mem_region_id"));
        StyleBookDeleteRequest self = new StyleBookDeleteRequest(
                renderContext, 1, BasicStyleBookDelete.class, listener);
        self.request = self.buildRequest(args);
        return self;
    }
}
