/*
 * What Android does at process start and Robolectric leaves out: it creates the content providers
 * that the manifest declares (the file provider, the process lifecycle and androidx.startup's
 * provider), after the application is attached. Used by the start and by the tests whose jobs
 * pass through the process lifecycle.
 */
package start;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessStart {

    @SuppressWarnings("unchecked")
    public static void createProviders(Application application) throws Exception {
        // Robolectric creates a new application for each test in one JVM, and each one observes
        // the process lifecycle, a static: only this process's application may stay.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        List<Object> stale = new ArrayList<>();
        for (Map.Entry<?, ?> entry : (Iterable<Map.Entry<?, ?>>) observers.get(registry)) {
            if (entry.getKey() instanceof Application && entry.getKey() != application) stale.add(entry.getKey());
        }
        for (Object observer : stale) registry.removeObserver((LifecycleObserver) observer);
        ProviderInfo[] providers = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    /**
     * Robolectric runs each test as a new process in the same JVM, but the libraries keep their
     * process in statics. A test that created the providers ends its process here, so that the
     * next test's application starts with a process lifecycle that has not begun and with no file
     * provider roots in an earlier test's folders.
     */
    public static void endProcess() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
