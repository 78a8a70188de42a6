/*
 * Runs startup initializers. It reads a Bundle for keys whose value equals the androidx_startup
 * string, keeps the named classes that implement Initializer, and builds each one through its
 * no-argument constructor. Before a component's create runs, its dependencies are created depth
 * first by the same method. Every result is cached by class, so later requests return the stored
 * value. A set of classes still in progress detects dependency cycles, and getInstance gives
 * access to one process-wide instance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import com.fentalin.firetv.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import androidx.startup.Initializer;

public final class AppInitializer {
    public static final Object LOCK = new Object();
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;

    public final HashSet discoveredClasses;

    /**
     * Maps each component class to what its create returned. A null result is stored too, so
     * containsKey still counts that class as done.
     */
    public final HashMap initializedComponents;

    public AppInitializer(Context context) {
        appContext = context.getApplicationContext();
        discoveredClasses = new HashSet<>();
        initializedComponents = new HashMap<>();
    }

    /**
     * Double-checked locking means only the first caller's context is used; contexts passed later
     * are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (AppInitializer.instance == null) {
            synchronized (LOCK) {
                if (AppInitializer.instance == null) {
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }
        return AppInitializer.instance;
    }

    /**
     * A null bundle does nothing. A key whose class cannot be loaded stops discovery with a
     * StartupException, and named classes that are not Initializers are skipped.
     */
    public final void discoverComponents(final Bundle bundle) {
        final String startupValue = appContext.getString(R.string.androidx_startup);

        if (bundle != null) {
            try {
                // Tracks components currently being initialized to detect cycles
                final HashSet visitedCycle = new HashSet<>();

                // Collect the bundle keys that name startup components
                for (String key : bundle.keySet()) {
                    if (startupValue.equals(bundle.getString(key, null))) {
                        Class<Initializer> componentClazz = Initializer.class;
                        Class clazz = Class.forName(key);

                        if (componentClazz.isAssignableFrom(clazz)) {
                            discoveredClasses.add(clazz);
                        }
                    }
                }

                // Initialize found components
                for (Class clazz : (HashSet<Class>) discoveredClasses) {
                    // One cycle set is shared across all roots. Classes found by an earlier call
                    // are visited again, and those already created return their cached results.
                    initializeComponent(clazz, visitedCycle);
                }

            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Example: A depends on B and B depends on C. A and B are marked in progress, C is created and
     * stored first, then B, then A. If C listed A, the nested call would hit the cycle check, and
     * the caller's catch would rethrow its IllegalStateException wrapped in a StartupException.
     */
    public final Object initializeComponent(Class clazz, HashSet visitedCycle) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(clazz.getSimpleName());
            }

            // Cycle check
            if (visitedCycle.contains(clazz)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", clazz.getName());
                throw new IllegalStateException(message);
            }

            Object result;

            if (!initializedComponents.containsKey(clazz)) {
                // Mark as visiting
                visitedCycle.add(clazz);

                try {
                    Constructor constructor = clazz.getDeclaredConstructor();
                    Initializer component = (Initializer) constructor.newInstance();

                    // Recursive dependency resolution
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, visitedCycle);
                            }
                        }
                    }

                    // Initialize this component
                    result = component.create(appContext);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }

                // Unmark visiting
                visitedCycle.remove(clazz);

                // Store result
                initializedComponents.put(clazz, result);

            } else {
                result = initializedComponents.get(clazz);
            }

            return result;

        } finally {
            Trace.endSection();
        }
    }
}
