/*
 * Only sets the report layout; it reads no extras and handles no menu items itself.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// Host of DailyScheduleReportFragment (the principal's hour-attendance report).
class DailyScheduleReportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_schedule_report)
    }
}
