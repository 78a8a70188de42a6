package databinding;

import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalin.app.ui.utils.FentaLinToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import logevents.RecordedEvent;
import loggers.DelegatingLogger;
import logging.LogSink;

/**
 * Depending on the constructor, the fields hold a logger, a view set or three parallel lists.
 */
public final class AsyncLogger implements LogSink {
    public Object queue;

    public Object logger;

    public Object name;

    /** The FAQ screen's views (fragment_faq), set by the view constructor. */
    public ConstraintLayout root;

    public WebView webView;

    public FentaLinToolBar toolBar;

    public AsyncLogger(DelegatingLogger param, Queue value) {
        this.logger = param;
        this.name = param.name;
        this.queue = value;
    }

    public AsyncLogger(ConstraintLayout param2,
                       WebView param3,
                       FentaLinToolBar param4) {
        this.name = param2;
        this.logger = param3;
        this.queue = param4;
        this.root = param2;
        this.webView = param3;
        this.toolBar = param4;
    }

    // Any mode other than 2 starts with three empty lists for insertSorted
    public AsyncLogger(int param) {
        if (param != 2) {
            this.name = new ArrayList<>();
            this.logger = new ArrayList<>();
            this.queue = new ArrayList<>();
            return;
        }
    }

    @Override
    public final void logFailure(String s, Throwable t) {
        log(null);
    }

    @Override
    public final void logError(String s, Throwable t) {
        log(null);
    }

    @Override
    public final void logMessage(String s) {
        log(null);
    }

    @Override
    public final void logNotice(String s) {
        log(null);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getName() {
        return (String) name;
    }

    @Override
    public final void logWithArgs(Integer b, Object v, String text) {
        log(new Object[]{b, v});
    }

    @Override
    public final void logWithArg(Object object, String message) {
        log(new Object[]{object});
    }

    // Records the event with its arguments in the queue; time and thread name are read but not kept
    public final void log(Object[] instance) {
        RecordedEvent logEvent = new RecordedEvent();
        System.currentTimeMillis();
        logEvent.logger = (DelegatingLogger) logger;
        logEvent.arguments = instance;
        Thread.currentThread().getName();
        ((Queue) queue).add(logEvent);
    }

    /**
     * Inserts the name and its two keys into the parallel lists, keeping them sorted
     * ascending by the first key and then by the second.
     *
     * @param param  The name to insert.
     * @param param2 The primary sort key.
     * @param param3 The secondary sort key, used when primary keys are equal.
     */
    public final void insertSorted(String param, double param2, double param3) {
        // Linear scan keeps equal keys stable: a new entry goes after existing entries with equal
        // keys. E.g. keys (1,2),(1,5) plus (1,5) insert at index 2.
        int index = 0;
        while (index < ((List<String>) name).size()) {
            double otherTs = (double) ((List<Object>) queue).get(index);
            double otherId = (double) ((List<Object>) logger).get(index);
            // Compare primary keys first, and secondary keys whenever primary keys are equal.
            if (param2 < otherTs || (otherTs == param2 && param3 < otherId)) {
                break;
            }
            index++;
        }
        // At this point, 'index' is the position where the new element belongs
        ((List<String>) name).add(index, param);
        ((List<Object>) queue).add(index, (double) (param2));
        ((List<Object>) logger).add(index, (double) (param3));
    }
}
