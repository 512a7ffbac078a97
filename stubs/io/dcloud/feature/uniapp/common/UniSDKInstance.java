/*
 * Stand-in for the uni-app host's page instance (host program, not served): it holds the contexts, creates the
 * native modules with itself handed in, and calls their JavaScript methods by name as the host does: a uiThread
 * method runs later on the main looper, any other at once with its value returned.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class UniSDKInstance {
    private final Context context;
    private final Context originalContext;

    public UniSDKInstance(Context context, Context originalContext) {
        this.context = context;
        this.originalContext = originalContext;
    }

    public Context getContext() {
        return context;
    }

    public Context getOriginalContext() {
        return originalContext;
    }

    public <T extends UniModule> T createModule(Class<T> type) throws ReflectiveOperationException {
        T module = type.getDeclaredConstructor().newInstance();
        module.setUniSDKInstance(this);
        return module;
    }

    public Object callMethod(UniModule module, String name, Object... args) throws ReflectiveOperationException {
        for (Method method : module.getClass().getMethods()) {
            UniJSMethod jsMethod = method.getAnnotation(UniJSMethod.class);
            if (jsMethod == null || !method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            if (!jsMethod.uiThread()) {
                return method.invoke(module, args);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    method.invoke(module, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            return null;
        }
        throw new NoSuchMethodException(name);
    }
}
