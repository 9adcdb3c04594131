/*
 * Turns the time of the message it is bound with into a calendar day in the device's time zone. It
 * then labels that day relative to today, falling back to a month-and-day text.
 */
package me.galmevan.app.d.holder.message;

import android.view.View;
import android.widget.TextView;

import com.medupmessenger.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import me.galmevan.core.database.model.Message;
import me.galmevan.core.util.DateUtils2;

/**
 * The day header over the messages of one day (view_date_header_row): "Today", "Yesterday", or the
 * month and day, e.g. "March 05". The adapter binds it with a blank message carrying only the time.
 */
public final class DateHeaderViewHolder extends MessageViewHolder {

    public DateHeaderViewHolder(final View containerView, final int type) {
        super(containerView, type);
    }

    @Override
    public void bindData(final Message item, final int position) {
        if (item == null) {
            return;
        }
        TextView label = itemView.findViewById(R.id.tv_date_header);
        if (label == null) {
            return;
        }
        // Both days are taken in the same default zone, so a message sent just after local
        // midnight counts as the new day.
        LocalDate day = new DateTime(item.getTime()).withZone(DateTimeZone.getDefault()).toLocalDate();
        LocalDate today = LocalDate.now(DateTimeZone.getDefault());
        if (day.equals(today)) {
            label.setText(R.string.today);
        } else if (day.equals(today.minusDays(1))) {
            label.setText(R.string.yesterday);
        } else {
            label.setText(DateUtils2.formatMonthDay(item.getTime()));
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        return false;
    }
}
