/*
 * Turns resource names into resource ids for the application's own package, through a singleton
 * holding a Context set by init. Each getter looks the name up at runtime with getIdentifier in
 * the package named by that Context, which yields 0 when no resource of that type and name exists.
 * init must run before any getter, and the Context must still be reachable, because every call
 * reads it through the weak reference.
 */
package com.evrimex.base.util.ui;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 获取资源ID的工具类
 */
public final class ResIdHelper {
    /**
     * Weak, so this singleton does not keep the Context alive; the caller must hold it for as long
     * as lookups happen.
     */
    private WeakReference<Context> mCtxRef;

    private static final class SingleTon {
        private static final ResIdHelper instance = new ResIdHelper();
    }

    public static ResIdHelper get() {
        return SingleTon.instance;
    }

    /**
     * A later call replaces the Context used by all getters.
     */
    public void init(Context context) {
        mCtxRef = new WeakReference<>(context);
    }

    public int getDrawableId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "drawable", mCtxRef.get().getPackageName());
    }

    public int getLayoutId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "layout", mCtxRef.get().getPackageName());
    }

    public int getStringId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "string", mCtxRef.get().getPackageName());
    }

    public int getStyleId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "style", mCtxRef.get().getPackageName());
    }

    /**
     * Styleables are not runtime resources, so the field is read from the package's R.styleable:
     * an int[] for a styleable, an Integer for one of its attribute indexes, null when there is none.
     */
    public Object getStyleableId(String name) {
        try {
            // Looks the class up by the runtime package name, so it only works when R lives in
            // that package.
            return Class.forName(mCtxRef.get().getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public int getAnimId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "anim", mCtxRef.get().getPackageName());
    }

    public int getId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "id", mCtxRef.get().getPackageName());
    }

    public int getColorId(String name) {
        return mCtxRef.get().getResources().getIdentifier(name, "color", mCtxRef.get().getPackageName());
    }

}
