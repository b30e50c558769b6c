package com.valvirix.sactin.Homework

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The homeworks given with an online class (extra "online_class_id").
class OnlineClassHomeworksActivity : AppCompatActivity() {
    var homeworks = ArrayList<HomeWorkModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_class_homeworks)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val id = intent.getIntExtra("online_class_id", 0)
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getOnlineClassHomeworks(id)
            .enqueue(object : Callback<APIInterface.Model.HomeWorkResult> {
                override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
                    homeworks = if (response.isSuccessful) response.body()!!.data else ArrayList()
                    findViewById<TextView>(R.id.textViewNoData).visibility = if (homeworks.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<ListView>(R.id.listView).adapter = ArrayAdapter(this@OnlineClassHomeworksActivity,
                        android.R.layout.simple_list_item_1, homeworks.map { it.homework_date + "  " + (it.homework_description ?: "") })
                }

                override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                    Toasty.error(this@OnlineClassHomeworksActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
