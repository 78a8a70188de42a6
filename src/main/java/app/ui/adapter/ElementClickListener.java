/*
 * Forwards a grid click by position rather than by item, asking the holder at click time so a row
 * that has moved reports where it is now.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid row's click: hands the holder's current position to the adapter's element listener.
 */
public final class ElementClickListener implements View.OnClickListener {
    public final ElementsAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ElementClickListener(ElementsAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ElementsAdapter.OnElementClickListener listener = adapter.getListener();
        if (listener != null) {
            // RecyclerView gives NO_POSITION (-1) here when the row's position is unknown, such as
            // after its item was removed, so listeners can receive -1.
            listener.onElementClick(holder.getAdapterPosition());
        }
    }
}
