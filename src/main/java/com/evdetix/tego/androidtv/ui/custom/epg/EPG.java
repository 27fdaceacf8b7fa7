/*
 * Draws a channel-by-time programme grid on a canvas and keeps one selected cell. setEpgData
 * places the left edge half an hour before the current half hour and selects the given channel's
 * live programme. D-pad moves and taps go through selectProgramme, which clears the source's
 * selection flags, marks the new programme, and shifts viewStart and firstRow so the cell shows.
 * Drag gestures move viewStart and firstRow directly. onDraw reads only those two values and the
 * source, mapping times to pixels through xOf. Channel logos load through Picasso targets, which
 * are held in a map until they finish.
 */
package com.evdetix.tego.androidtv.ui.custom.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.ui.custom.epg.data.EpgAdapter;
import com.evdetix.tego.androidtv.ui.custom.epg.data.EpgUtil;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EPG grid of the live TV screen: channels down the side, programmes along a time line.
 * D-pad moves select a cell, select() clicks it; the view follows the selected cell.
 */
public class EPG extends View {

    /**
     * Milliseconds, 1,800,000. Both the time bar marks and the alignment of viewStart use it.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    // Two hours of programmes across the grid.
    private static final long VISIBLE_SPAN = 4 * HALF_HOUR;

    /**
     * Converts dp sizes to pixels. On a screen with density 2.0, a row is 88 px high and the
     * channel column is 280 px wide.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final int rowHeight = (int) (44 * density);
    private final int channelWidth = (int) (140 * density);
    private final int timeBarHeight = (int) (28 * density);
    private final int gap = (int) (2 * density);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One Rect is reused for every rectangle onDraw paints.
     */
    private final Rect rect = new Rect();
    /**
     * Keyed by icon URL, so channels that share a URL share one bitmap and one load.
     */
    private final Map<String, Bitmap> logos = new HashMap<>();
    // Picasso holds targets weakly: keep them until they are done.
    private final Map<String, Target> logoTargets = new HashMap<>();
    private final GestureDetector gestureDetector;

    private EpgSource epgData;
    private EpgClickListener clickListener;
    private boolean scrollEnabled = true;
    /**
     * Index of the selected channel row. selectedProgramme is an index into that channel's
     * programme list.
     */
    private int selectedChannel;
    private int selectedProgramme;
    /**
     * Index of the channel drawn in the top row.
     */
    private int firstRow;
    /**
     * Epoch milliseconds at the left edge of the programme area. The grid then shows viewStart up
     * to viewStart plus VISIBLE_SPAN.
     */
    private long viewStart;

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(14 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the scroll and the tap
                // up of the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrollEnabled || epgData == null) return false;
                // Converts the drag from pixels to time. For example, with a 1000 px programme
                // area, dx of 100 moves the grid 720,000 ms, which is 12 minutes later. The max(1)
                // avoids dividing by zero before layout.
                viewStart += (long) (dx * VISIBLE_SPAN / Math.max(1, getWidth() - channelWidth));
                // The vertical drag is rounded to whole rows and clamped to the channel range. For
                // example, dy of 50 with 88 px rows rounds to one row down. With no channels the
                // clamp ends at 0.
                firstRow = Math.max(0, Math.min(epgData.getChannelCount() - 1, firstRow + Math.round(dy / rowHeight)));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setEPGClickListener(EpgClickListener listener) {
        clickListener = listener;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * Shows the data with the given channel selected on its programme airing now (else its first).
     */
    public void setEpgData(EpgAdapter data, int channel) {
        epgData = data;
        long now = System.currentTimeMillis();
        // Floors now to a half hour counted from the epoch, then steps back one half hour. For
        // example, 20:47 becomes 20:30, then 20:00, so the grid spans 20:00 to 22:00.
        viewStart = now - now % HALF_HOUR - HALF_HOUR;
        // With no channels nothing is selected and no logo loads, so onDraw paints only the time
        // bar.
        if (!data.hasChannels()) {
            invalidate();
            return;
        }
        Programme current = data.getCurrentProgramme(channel);
        // indexOf returning -1 also falls back to the first programme.
        selectProgramme(channel, current == null ? 0 : Math.max(0, data.getProgrammes(channel).indexOf(current)));
        // Logos are requested for every channel at once, not only for the visible rows.
        for (int i = 0; i < data.getChannelCount(); i++) {
            loadLogo(data.getChannel(i));
        }
    }

    public void release() {
        // Once epgData is null, onDraw paints only the background, and moves, select, taps and
        // scrolls all return early until setEpgData runs again.
        epgData = null;
        clickListener = null;
        logos.clear();
        logoTargets.clear();
    }

    public void moveUp() {
        moveToChannel(selectedChannel - 1);
    }

    public void moveDown() {
        moveToChannel(selectedChannel + 1);
    }

    public void moveLeft() {
        if (epgData != null && selectedProgramme > 0) {
            selectProgramme(selectedChannel, selectedProgramme - 1);
        }
    }

    public void moveRight() {
        // On a channel with no programmes, size minus one is -1, so the move does nothing.
        if (epgData != null && selectedProgramme < epgData.getProgrammes(selectedChannel).size() - 1) {
            selectProgramme(selectedChannel, selectedProgramme + 1);
        }
    }

    /** Clicks the selected cell. */
    public void select() {
        if (epgData != null && clickListener != null && epgData.hasChannels()) {
            clickListener.onEventClicked(selectedChannel, selectedProgramme,
                    epgData.getProgramme(selectedChannel, selectedProgramme));
        }
    }

    /** Keeps the time of the selected programme on the new row: now for a live one, else its visible start. */
    private void moveToChannel(int channel) {
        // Out-of-range rows are ignored, so moving up from the first row or down from the last
        // neither changes the selection nor notifies the listener.
        if (epgData == null || channel < 0 || channel >= epgData.getChannelCount()) return;
        Programme selected = epgData.getProgramme(selectedChannel, selectedProgramme);
        // For example, with viewStart at 20:00, a selected programme running 21:00 to 22:00 gives
        // 21:00. A non-live one that began at 19:30 gives 20:00.
        long time = selected.isLive() ? System.currentTimeMillis() : Math.max(viewStart, selected.getStartTime());
        List<Programme> programmes = epgData.getProgrammes(channel);
        int index = 0;
        // Keeps the last programme starting at or before time, which relies on the list being in
        // time order. If none starts that early, the index stays 0.
        for (int i = 0; i < programmes.size(); i++) {
            if (programmes.get(i).getStartTime() <= time) index = i;
        }
        selectProgramme(channel, index);
        // The listener hears of row changes from up and down moves here, but left and right moves
        // do not notify it.
        if (clickListener != null) clickListener.onChannelSelected(channel, epgData.getChannel(channel));
    }

    private void selectProgramme(int channel, int position) {
        selectedChannel = channel;
        selectedProgramme = position;
        // Flags are cleared before the new one is set, so at most one programme shows as selected.
        // On an empty channel the position is kept but nothing is flagged.
        epgData.clearSelection();
        if (epgData.getProgrammes(channel).isEmpty()) {
            invalidate();
            return;
        }
        Programme programme = epgData.getProgramme(channel, position);
        programme.setSelected(true);
        // Bring the selected cell into view.
        if (programme.getEndTime() <= viewStart || programme.getStartTime() >= viewStart + VISIBLE_SPAN) {
            // Runs only when the cell lies wholly outside the span. It moves the left edge to the
            // programme's start floored to a half hour, so a start at 23:10 gives 23:00.
            viewStart = programme.getStartTime() - programme.getStartTime() % HALF_HOUR;
        }
        // Before layout the height is 0, which would make the row count negative, so at least one
        // row is assumed.
        int rows = Math.max(1, (getHeight() - timeBarHeight) / rowHeight);
        // Scrolls as little as needed: the selected row becomes the top row when above the view,
        // or the bottom row when below it.
        if (channel < firstRow) firstRow = channel;
        else if (channel >= firstRow + rows) firstRow = channel - rows + 1;
        // Keeps the last page full of rows. When there are fewer channels than rows, the value
        // goes negative and max clamps it to 0.
        firstRow = Math.max(0, Math.min(firstRow, epgData.getChannelCount() - rows));
        invalidate();
    }

    private void onTap(float x, float y) {
        if (epgData == null || y < timeBarHeight) return;
        // Converts y to a channel index, counting rows from firstRow below the time bar.
        int channel = firstRow + (int) ((y - timeBarHeight) / rowHeight);
        // Taps below the last channel are ignored.
        if (channel >= epgData.getChannelCount()) return;
        // A tap in the channel column only reports the channel. It does not change the selection.
        if (x < channelWidth) {
            if (clickListener != null) clickListener.onChannelSelected(channel, epgData.getChannel(channel));
            return;
        }
        long time = timeAt(x);
        List<Programme> programmes = epgData.getProgrammes(channel);
        // Finds the programme whose start is at or before the tapped time and whose end is after
        // it. A tap on a gap between programmes does nothing.
        for (int i = 0; i < programmes.size(); i++) {
            if (programmes.get(i).getStartTime() <= time && time < programmes.get(i).getEndTime()) {
                selectProgramme(channel, i);
                // A tap both selects the cell and clicks it.
                select();
                return;
            }
        }
    }

    private void loadLogo(Channel channel) {
        final String url = channel.getIconUrl();
        // A URL is skipped while it is loaded or still loading. A failed load removes its target,
        // so a later setEpgData can request it again.
        if (TextUtils.isEmpty(url) || logos.containsKey(url) || logoTargets.containsKey(url)) return;
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                logos.put(url, bitmap);
                // Dropping the target once its bitmap is stored lets the map hold only pending
                // loads.
                logoTargets.remove(url);
                invalidate();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                logoTargets.remove(url);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        logoTargets.put(url, target);
        // The size passed is the channel cell less four gaps each way. At density 2.0 that is 264
        // by 72 px.
        EpgUtil.loadImage(getContext(), url, channelWidth - 4 * gap, rowHeight - 4 * gap, target);
    }

    private int xOf(long time) {
        // Clamping makes programmes that run past either edge stop at that edge. For example, with
        // a 1000 px programme area, viewStart plus 45 minutes maps to 375 px right of the channel
        // column.
        long clamped = Math.max(viewStart, Math.min(viewStart + VISIBLE_SPAN, time));
        return channelWidth + (int) ((clamped - viewStart) * (getWidth() - channelWidth) / VISIBLE_SPAN);
    }

    private long timeAt(float x) {
        // The inverse of xOf, without clamping, so an x left of the programme area gives a time
        // before viewStart.
        return viewStart + (long) ((x - channelWidth) * VISIBLE_SPAN / Math.max(1, getWidth() - channelWidth));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector does not consume the event, View's default handling gets it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reselecting after a resize recomputes the visible row count from the new height and
        // brings the selection back into view.
        if (epgData != null && epgData.hasChannels()) selectProgramme(selectedChannel, selectedProgramme);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(18, 18, 18));
        if (epgData == null) return;
        int blue = ContextCompat.getColor(getContext(), R.color.tego_blue);
        int white = ContextCompat.getColor(getContext(), R.color.white);
        // Baseline offset that centres one line of text in a row. For a 88 px row and 28 px text,
        // it is 58 px less the descent.
        float textInset = (rowHeight + textPaint.getTextSize()) / 2 - textPaint.descent();

        // Time bar: the day, then a mark every half hour.
        textPaint.setColor(white);
        canvas.drawText(EpgUtil.formatDayOfWeek(viewStart), 4 * gap, timeBarHeight - 3 * gap, textPaint);
        // Draws four labels, one per half hour of the span. After a drag, viewStart need not fall
        // on a half hour, so the labels show whatever times sit at those marks.
        for (long t = viewStart; t < viewStart + VISIBLE_SPAN; t += HALF_HOUR) {
            canvas.drawText(EpgUtil.formatTime(t), xOf(t) + 2 * gap, timeBarHeight - 3 * gap, textPaint);
        }

        long viewEnd = viewStart + VISIBLE_SPAN;
        for (int row = firstRow; row < epgData.getChannelCount(); row++) {
            int top = timeBarHeight + (row - firstRow) * rowHeight;
            // Rows stop once one would start below the bottom edge.
            if (top > getHeight()) break;
            int bottom = top + rowHeight - gap;

            // Channel cell: its logo once loaded, else its caption.
            Channel channel = epgData.getChannel(row);
            paint.setColor(row == selectedChannel ? Color.rgb(60, 60, 60) : Color.rgb(40, 40, 40));
            rect.set(0, top, channelWidth - gap, bottom);
            canvas.drawRect(rect, paint);
            Bitmap logo = logos.get(channel.getIconUrl());
            if (logo != null) {
                // Centres the bitmap in the cell using its actual pixel size.
                canvas.drawBitmap(logo, (channelWidth - logo.getWidth()) / 2f, top + (rowHeight - logo.getHeight()) / 2f, null);
            } else {
                drawText(canvas, channel.getCaption(), 2 * gap, top + textInset, channelWidth - 4 * gap, white);
            }

            // Programme cells inside the visible time span.
            for (Programme programme : epgData.getProgrammes(row)) {
                if (programme.getEndTime() <= viewStart || programme.getStartTime() >= viewEnd) continue;
                int left = xOf(programme.getStartTime());
                int right = xOf(programme.getEndTime()) - gap;
                // Selected takes precedence over live, and live over any other programme.
                paint.setColor(programme.isSelected() ? blue : programme.isLive() ? Color.rgb(70, 70, 70) : Color.rgb(45, 45, 45));
                rect.set(left, top, right, bottom);
                canvas.drawRect(rect, paint);
                drawText(canvas, programme.getName(), left + 2 * gap, top + textInset, right - left - 4 * gap, white);
            }
        }

        // Now line.
        long now = System.currentTimeMillis();
        if (now >= viewStart && now < viewEnd) {
            paint.setColor(Color.RED);
            // A red bar one gap wide, centred on the current time, drawn only while now falls
            // inside the span.
            rect.set(xOf(now) - gap / 2, 0, xOf(now) + gap / 2, getHeight());
            canvas.drawRect(rect, paint);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, float width, int color) {
        // Skips null text or a cell with no room. ellipsize cuts the text with an ellipsis to fit
        // the width.
        if (text == null || width <= 0) return;
        textPaint.setColor(color);
        canvas.drawText(TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END).toString(), x, y, textPaint);
    }
}
