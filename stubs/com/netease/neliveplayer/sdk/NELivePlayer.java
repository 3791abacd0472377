/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): the listener types the app hands the SDK. */
package com.netease.neliveplayer.sdk;

import java.util.Map;

public interface NELivePlayer {
    interface OnSupportDecodeListener {
        void onSupportDecode(boolean supportDecode);
    }

    interface OnDataUploadListener {
        boolean onDataUpload(String url, String header);

        boolean onDocumentUpload(String url, Map<String, String> formParams, Map<String, String> files);
    }
}
