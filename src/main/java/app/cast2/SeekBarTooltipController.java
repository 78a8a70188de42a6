/*
 * Keeps a text tooltip positioned over the thumb of a CastSeekBar, showing the formatted position.
 * The tooltip is visible only while there is a media session that is not streaming. The
 * constructor tints the tooltip background from the CastExpandedController style. Every callback
 * calls updateTooltip, which sets the text, measures the tooltip and sets its left margin.
 */
package app.cast2;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.zza;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

public final class SeekBarTooltipController extends SeekBarUIController {
    public final RelativeLayout tooltipContainer;
    public final TextView tooltip;
    public final zza formatter;
    public final CastSeekBar seekBar;

    public SeekBarTooltipController(RelativeLayout relativeLayout, CastSeekBar castSeekBar, zza formatter) {
        this.tooltipContainer = relativeLayout;
        this.tooltip = relativeLayout.findViewById(R.id.tooltip);
        this.seekBar = castSeekBar;
        this.formatter = formatter;
        // Reads the tooltip background colour resource from the castExpandedControllerStyle theme
        // attribute, falling back to the CastExpandedController style.
        TypedArray colorAttr = this.tooltip.getContext().obtainStyledAttributes((AttributeSet) null, R.styleable.CastExpandedController, R.attr.castExpandedControllerStyle, R.style.CastExpandedController);
        int color = colorAttr.getResourceId(R.styleable.CastExpandedController_castSeekBarTooltipBackgroundColor, 0);
        // Recycled right after the id is copied out, because the TypedArray must not be used after
        // recycle.
        colorAttr.recycle();
        color = this.tooltip.getContext().getResources().getColor(color);
        // SRC_IN replaces the background's colour while keeping its shape.
        this.tooltip.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public final void updateTooltip() {
        RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession() && !this.streaming) {
            // 0 is View.VISIBLE. Later, 8 is View.GONE, which hides the container and frees its
            // space.
            this.tooltipContainer.setVisibility(0);
            // The text is formatter.zzl applied to formatter.zze plus the current progress.
            this.tooltip.setText(this.formatter.zzl(this.formatter.zze() + this.seekBar.getProgress()));
            int availableWidth = this.seekBar.getMeasuredWidth() - this.seekBar.getPaddingLeft() - this.seekBar.getPaddingRight();
            // Integer.MIN_VALUE is the AT_MOST mode, which caps the tooltip at the bar's inner
            // width. The height spec of 0 is UNSPECIFIED.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, Integer.MIN_VALUE);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            this.tooltip.measure(widthSpec, heightSpec);
            int tooltipWidth = this.tooltip.getMeasuredWidth();
            // The thumb offset is the progress fraction times the inner width. For example,
            // progress 30 of 120 on a 400px bar gives 100.
            int thumbPosition = (int) ((double) this.seekBar.getProgress() / (double) this.seekBar.getMaxProgress() * (double) availableWidth);
            // Center the tooltip over the thumb while keeping it inside the bar
            int leftMargin = Math.min(Math.max(0, thumbPosition - tooltipWidth / 2), availableWidth - tooltipWidth);
            RelativeLayout.LayoutParams layoutParams;
            (layoutParams = (RelativeLayout.LayoutParams) this.tooltip.getLayoutParams()).leftMargin = leftMargin;
            this.tooltip.setLayoutParams(layoutParams);
        } else {
            this.tooltipContainer.setVisibility(8);
        }
    }

    @Override
    public final void onStreamingChanged(boolean streaming) {
        // The streaming field is updated before the refresh, so a live stream hides the tooltip
        // immediately.
        this.streaming = streaming;
        this.updateTooltip();
    }

    @Override
    public final void onProgressUpdated(long progress) {
        this.updateTooltip();
    }

    @Override
    public final void onMediaStatusUpdated() {
        this.updateTooltip();
    }

    @Override
    public final void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        this.updateTooltip();
    }

    @Override
    public final void onSessionEnded() {
        // The superclass runs first, so the refresh sees the ended session and hides the tooltip.
        super.onSessionEnded();
        this.updateTooltip();
    }
}
