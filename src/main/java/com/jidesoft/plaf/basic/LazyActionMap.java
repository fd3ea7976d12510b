package com.jidesoft.plaf.basic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

/**
 * A UI action map that fills itself on first use by calling the static
 * {@code loadActionMap(LazyActionMap)} of a loader class.
 */
class LazyActionMap extends ActionMapUIResource {
    private static final long serialVersionUID = -6409128410962151627L;

    /**
     * The class whose loadActionMap still has to run, null once loaded.
     */
    private transient Class<?> _loader;

    private LazyActionMap(Class<?> loader) {
        _loader = loader;
    }

    /**
     * Installs on the component the action map shared under defaultsKey in the look and feel
     * defaults, creating it lazily from loaderClass when the key is absent.
     */
    static void installLazyActionMap(JComponent c, Class<?> loaderClass, String defaultsKey) {
        ActionMap map = (ActionMap) UIManager.get(defaultsKey);
        if (map == null) {
            map = new LazyActionMap(loaderClass);
            UIManager.getLookAndFeelDefaults().put(defaultsKey, map);
        }
        SwingUtilities.replaceUIActionMap(c, map);
    }

    /**
     * Registers the action under its name.
     */
    public void put(Action action) {
        put(action.getValue(Action.NAME), action);
    }

    @Override
    public void put(Object key, Action action) {
        loadIfNecessary();
        super.put(key, action);
    }

    @Override
    public Action get(Object key) {
        loadIfNecessary();
        return super.get(key);
    }

    @Override
    public void remove(Object key) {
        loadIfNecessary();
        super.remove(key);
    }

    @Override
    public void clear() {
        loadIfNecessary();
        super.clear();
    }

    @Override
    public Object[] keys() {
        loadIfNecessary();
        return super.keys();
    }

    @Override
    public Object[] allKeys() {
        loadIfNecessary();
        return super.allKeys();
    }

    @Override
    public int size() {
        loadIfNecessary();
        return super.size();
    }

    private void loadIfNecessary() {
        if (_loader == null) {
            return;
        }
        // cleared first, because loadActionMap calls put on this map
        Class<?> loader = _loader;
        _loader = null;
        try {
            Method method = loader.getDeclaredMethod("loadActionMap", LazyActionMap.class);
            method.invoke(null, this);
        }
        catch (NoSuchMethodException e) {
            throw new IllegalStateException("No loadActionMap in " + loader.getName(), e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call loadActionMap of " + loader.getName(), e);
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException("loadActionMap of " + loader.getName() + " failed", e.getCause());
        }
    }
}
