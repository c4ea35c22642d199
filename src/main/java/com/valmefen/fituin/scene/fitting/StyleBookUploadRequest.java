/*
 * Builds a multipart upload of a local image file for the style book. create gathers the member,
 * closet and model numbers into a bundle. buildRequest then tells the listener the request has
 * started, stores the bundle as args, and asks RequestFactory for an upload that sends the file
 * under the part name sl_image. If the file does not exist, buildRequest returns null and create
 * returns null instead of a request, so callers must check for null.
 */
package com.valmefen.fituin.scene.fitting;

import android.os.Bundle;

import com.android.volley.Request;
import com.valmefen.fituin.bean.BasicStyleBookUpload;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ApiRequest;
import com.valmefen.fituin.network.ListArgs;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.network.RequestFactory;
import com.valmefen.fituin.network.UploadRequest;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;

import java.io.File;
import java.util.HashMap;

public final class StyleBookUploadRequest extends ApiRequest {

    /**
     * A local file path that is checked for existence each time buildRequest runs.
     */
    private String filePath;

    private StyleBookUploadRequest(RenderContext renderContext, int closetId, Class<?> cls, ListListener listListener, String path) {
        super(renderContext, closetId, cls, listListener);
        this.filePath = path;
    }


    public static StyleBookUploadRequest create(RenderContext renderContext, int closetId, FittingModel fittingModel, String path, ListListener listListener) {
        Prefs prefs = Prefs.getInstance(renderContext.getContext());
        Bundle bundle = ListArgs.buildStyleBookUploadArgs(renderContext.getContext(), prefs.getMemNo(), fittingModel.getClosetSeq(), fittingModel.getModelNo());

        StyleBookUploadRequest request = new StyleBookUploadRequest(renderContext, 0, BasicStyleBookUpload.class, listListener, path);
        request.request = request.buildRequest(bundle);
        if (request.request == null) {
            request = null;
        }
        return request;
    }

    @Override
    protected UploadRequest buildRequest(Bundle bundle) {
        // The start notification fires before the file check, so the listener hears about a start
        // even when create then returns null.
        if (this.listener != null) {
            this.listener.onNetworkRequestStart(this.requestType);
        }
        this.args = bundle;
        String requestUrl = bundle.getString("URL");
        // PARAM and HEADER_PARAM are read back as serialized HashMaps from the bundle that
        // ListArgs built.
        HashMap params = (HashMap) bundle.getSerializable("PARAM");
        HashMap headerParams = (HashMap) bundle.getSerializable("HEADER_PARAM");
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // This instance is passed for both callback arguments of the upload request.
        return RequestFactory.createUploadRequest(requestUrl, this, this, file, "sl_image", params, headerParams);
    }

    @Override
    protected final Request createRequest(Bundle bundle) {
        return buildRequest(bundle);
    }

    public final String getFilePath() {
        return this.filePath;
    }
}
