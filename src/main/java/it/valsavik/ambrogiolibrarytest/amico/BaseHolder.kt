/*
 * Base RecyclerView holder that gives subclasses two display helpers: a battery icon chosen from a
 * robot battery level, and a formatter for robot timestamps counted in seconds from local midnight
 * on 1 January 2000.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import it.valsavik.ambrogiolibrarytest.R
import java.text.DateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

open class BaseHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * This method return the drawable of the battery given the battery level
     * from the robot
     */
    fun Resources.getBatteryDrawable(batteryLevel: Int): Drawable {
        // The ranges are tested in order, so 0 and 1 give a red-tinted battery_1, 2 gives plain
        // battery_1, 3–5 give battery_2, 6–8 give battery_3, and any other value gives battery_4.
        return if((0 <= batteryLevel) && (1 >= batteryLevel)) {
            val drawable = this.getDrawable(R.drawable.battery_1)
            drawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
            drawable
        } else if ((1 <= batteryLevel) && (2 >= batteryLevel)) {
            this.getDrawable(R.drawable.battery_1)
        } else if ((3 <= batteryLevel) && (5 >= batteryLevel)) {
            this.getDrawable(R.drawable.battery_2)
        } else if ((6 <= batteryLevel) && (8 >= batteryLevel)) {
            this.getDrawable(R.drawable.battery_3)
        } else this.getDrawable(R.drawable.battery_4)
    }

    companion object {
        //formats a robot date (seconds since 2000/01/01) as a medium date string
        fun robotDateToString(cdt: Long): String {
            val cdtCal =
                GregorianCalendar(2000, 0, 1)
            // Converts to Unix seconds by adding the epoch seconds of local midnight on
            // 2000-01-01; for example, cdt 86400 lands on 2 January 2000.
            val date = cdt + cdtCal.timeInMillis / 1000
            val locale = Locale.getDefault()
            val zone = TimeZone.getDefault()
            val dateTextFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
            var epoch = date * 1000
            // When the instant falls in daylight time, the zone's DST offset is subtracted before
            // the calendar is formatted.
            if (zone.inDaylightTime(Date(epoch))) epoch -= zone.dstSavings
            cdtCal.timeInMillis = epoch
            return dateTextFormat.format(cdtCal.time)
        }
    }
}
