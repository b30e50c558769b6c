/*
 * Retrofit callback for the request that marks an online class as viewed. It ignores both the
 * response and any failure, so the call's outcome does not change what the caller does.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.Api.APIInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassPlayerNewViewedCallback: Callback<APIInterface.Model.SetOnlineClassViewedResult?>{
    override fun onResponse(
        call: Call<APIInterface.Model.SetOnlineClassViewedResult?>,
        response: Response<APIInterface.Model.SetOnlineClassViewedResult?>
    ) {

    }

    override fun onFailure(
        call: Call<APIInterface.Model.SetOnlineClassViewedResult?>,
        t: Throwable
    ) {

    }
}
