/*
 * Moshi-read response whose JSON "data" array fills adList; status fields come from BaseResp.
 */
package com.ixdalio.rx.network.ad;

import com.ixdalio.rx.network.BaseResp;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class AdResp extends BaseResp {
    @Json(name = "data")
    private List<AdModel> adList = new ArrayList<>();

    public List<AdModel> getAdList() { return adList; }
}
