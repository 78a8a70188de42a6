/*
 * Forwards the renderer captured when the row was bound to the adapter's RendererSelectListener on
 * each click.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cast.RemoteRenderer;

/**
 * A TV row's click: hands the row's renderer to the adapter's select listener.
 */
public final class ConnectionClickListener implements View.OnClickListener {
    public final RendererListAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final RemoteRenderer renderer;
    public final int position;

    public ConnectionClickListener(RendererListAdapter adapter, RecyclerView.ViewHolder holder, RemoteRenderer renderer, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.renderer = renderer;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The listener is looked up on every click rather than held, so one set or cleared after
        // the row was bound takes effect; without one the click does nothing.
        RendererListAdapter.RendererSelectListener listener = adapter.getListener();
        if (listener != null) {
            listener.onRendererSelected(renderer);
        }
    }
}
