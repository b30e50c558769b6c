/*
 * Shows a progress bar while one list of buses is fetched. It then either reveals a no-data
 * message or starts the bus-track navigation graph with the list as its start arguments. The
 * layout is set before the request because both callbacks look views up by id. The graph is
 * attached only on the success path.
 */
package com.valvirix.sactin.BusTrack

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Host of the bus map: gets the buses of the parent's children (or every bus, for a principal)
// and hands them to TrackBusMapFragment as "vehicles".
class BusTrackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_track)
        getBusses()
    }

    private fun getBusses() {
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        // A principal's user record switches to the call for all vehicles; both calls yield the
        // same result type, so one callback serves either.
        val call = if (SharedPrefManager.getInstance(this).user.isUserPrincipal) apiInterface.getAllVehicles()
        else apiInterface.getTransportDetails()
        call.enqueue(object : Callback<APIInterface.Model.GetTransportDetails> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetTransportDetails>,
                response: Response<APIInterface.Model.GetTransportDetails>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val busses = response.body()?.data
                // An error status, a missing body and an empty list are all shown the same way, as
                // the no-data message.
                if (!response.isSuccessful || busses.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("vehicles", busses)
                val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                // setGraph with a bundle hands that bundle to the graph's start destination as its
                // arguments.
                navHost.navController.setGraph(R.navigation.nav_bus_track, bundle)
            }

            override fun onFailure(call: Call<APIInterface.Model.GetTransportDetails>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(this@BusTrackActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }
}
