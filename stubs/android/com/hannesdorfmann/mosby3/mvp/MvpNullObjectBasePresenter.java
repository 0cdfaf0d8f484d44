// Stand-in for mosby3's MvpNullObjectBasePresenter (artifact mvp-nullobject-presenter, not served by
// the registry): a small working replacement with the members the app calls. getView() gives the
// attached view, or a view that does nothing once the view is detached.
package com.hannesdorfmann.mosby3.mvp;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class MvpNullObjectBasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private V view;
    private V nullView;

    @Override
    public void attachView(V view) {
        this.view = view;
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (MvpView.class.isAssignableFrom(i)) {
                    interfaces.add(i);
                }
            }
        }
        nullView = makeNullView(interfaces.toArray(new Class<?>[0]));
    }

    @SuppressWarnings("unchecked")
    private V makeNullView(Class<?>[] interfaces) {
        // a do-nothing method: primitives give their default value, objects null
        return (V) Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, (proxy, method, args) ->
                method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
    }

    public V getView() {
        return view != null ? view : nullView;
    }

    @Override
    public void detachView(boolean retainInstance) {
        view = null;
    }

    @Override
    public void detachView() {
        detachView(false);
    }

    @Override
    public void destroy() {
        detachView(false);
    }
}
