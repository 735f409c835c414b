/*
 * Maps a key, either a Class or a subtype string, to an ItemFactory that builds list row views.
 * CreateView looks the key up. On a miss for a class annotated with RegisteredView, it takes the
 * view class from the annotation, registers a reflection-based factory for it and tries again.
 * Every other case, errors included, returns a SimpleViewItem that shows the data as text. The
 * registry is one static HashMap shared by all callers, and setupSimpleText, when set, adjusts
 * each SimpleViewItem's text view as it is built.
 */
package com.garraria.updater;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garraria.Logger;
import com.garraria.RealSizes;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ListVisualizer {
    /**
     * A later registration for the same key replaces the earlier factory.
     */
    private static HashMap<Object, ItemFactory> map = new HashMap<Object, ItemFactory>();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RegisteredView {
        /**
         * A non-empty className takes precedence over view; see getClass.
         */
        String className() default "";

        Class view() default View.class;
    }

    public interface ItemView<T> {
        void actualizeData(T data);

        void changeData(T data);

        void setTag(int ind, Object obj);

        Object getTag(int ind);
    }

    public interface ListItemView<T> {
        void setData(int position, T data);
    }

    /**
     * The row contract under the name most rows use; a DataBinder is a ListItemView.
     */
    public interface DataBinder<T> extends ListItemView<T> {
    }

    public interface ItemFactory<T> {
        ListItemView<T> newItem(Context context);
    }

    public static class SimpleViewItem<T> extends RelativeLayout implements ListItemView<T>, ItemView<T> {
        TextView text;

        public SimpleViewItem(Context context) {
            super(context);
            text = new TextView(context);
            text.setMaxLines(30);
            // The hook runs before the padding below is applied, so any padding it sets is
            // overwritten.
            if (setupSimpleText != null)
                setupSimpleText.invoke(text);
            addView(text);
            text.setPadding(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16);
        }

        @Override
        public void setData(int position, T data) {
            // data must not be null here, because anything that is not a CharSequence is shown
            // through toString.
            if (data instanceof CharSequence)
                text.setText((CharSequence) data);
            else
                text.setText(data.toString());
        }

        @Override
        public void actualizeData(T data) {

        }

        @Override
        public void changeData(T data) {
            setData(0, data);
        }
    }

    public static <T> ListItemView<T> CreateView(Context context, Object type) {
        try {
            ItemFactory viewFactory = map.get(type);
            if (viewFactory != null)
                return viewFactory.newItem(context);
            else if (type instanceof Class) {
                RegisteredView annotation = (RegisteredView) ((Class) type).getAnnotation(RegisteredView.class);
                if (annotation != null) {
                    Class<?> viewCls = getClass(annotation);
                    Register(type, viewCls);
                    // The retry finds the factory registered just above, so the recursion goes
                    // only one level deep.
                    return CreateView(context, type);
                }
            }
        } catch (Exception ex) {
            Logger.send("ErrorCreateView", ex);
        }
        return new SimpleViewItem<T>(context);
    }

    public static boolean IsRegistered(Class type) {
        return map.containsKey(type);
    }

    public static boolean IsRegistered(String subType) {
        return map.containsKey(subType);
    }



    public static <T> void Register(String type, ItemFactory<T> view) {
        register(type, view);
    }

    public static <T> void Register(Class<T> type, ItemFactory<T> view) {
        register(type, view);
    }

    private static <T> void register(Object type, ItemFactory<T> view) {
        map.put(type, view);
    }

    public static Class getClass(RegisteredView viewClass) {
        try {
            // Example: className "a.B" is loaded by name and view is ignored, while an empty
            // className returns view, which defaults to View.class. If the class cannot be loaded,
            // the result is SimpleViewItem.
            return viewClass.className().isEmpty() ? viewClass.view() : Class.forName(viewClass.className());
        } catch (Exception ex) {
            return SimpleViewItem.class;
        }
    }

    private static <T, D> void Register(Object value, final Class<D> viewItemClass) {
        register(value
                , new ItemFactory<T>() {
                    Constructor<?> constructor;

                    {
                        try {
                            // Takes the first declared constructor, which newItem calls with a
                            // single Context argument. setAccessible lets a non-public constructor
                            // be used.
                            constructor = viewItemClass.getDeclaredConstructors()[0];
                            constructor.setAccessible(true);
                        } catch (Exception ex) {
                            Logger.send("ErrorViewCreator", ex, viewItemClass.getName());
                            ex.printStackTrace();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public ListItemView<T> newItem(Context context) {
                        try {
                            // If the lookup in the initialiser failed, constructor is null and
                            // this call also ends in the SimpleViewItem fallback.
                            return (ListItemView<T>) constructor.newInstance(context);
                        } catch (Exception ex) {
                            Logger.send("ErrorViewCreator", ex, viewItemClass.getName());

                            return new SimpleViewItem<T>(context);
                        }
                    }
                });
    }

    public interface Subtyped {
        String getSubtype();
    }

    public interface Recyclable<T> {
        void onRecycle();
    }

    public static Function1<TextView, Unit> setupSimpleText;
}
