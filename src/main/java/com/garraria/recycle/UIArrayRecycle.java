/*
 * A pull-to-refresh widget that hosts a RecyclerView and turns each new data list into per-item
 * adapter notifications. ItemAdapter filters the source list into a displayed list and gives every
 * item an integer id and a modify stamp. It then diffs these against the previous call to emit
 * removes, inserts, moves and changes, and rebinds visible item views in place where it can. An
 * ItemTouchHelper adds long-press dragging and left-swipe deletion: a drag snapshot in
 * startAdapterForDrag blocks the data-setting entry points until the gesture ends, and swiped
 * items are hidden through excludeIds with an undo handle. The outer class also delays hiding the
 * refresh spinner, scrolls with density-scaled smooth scrollers, and switches between linear and
 * grid layouts.
 */
package com.garraria.recycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garraria.ArgumentHasher;
import com.garraria.EventHooks;
import com.garraria.Logger;
import com.garraria.RealSizes;
import com.garraria.ThreadTransanction;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageParalaxLayout;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public class UIArrayRecycle extends SwipeRefreshLayout
{
    /**
     * When true, every setData skips the diff and calls notifyDataSetChanged, and drops the stored
     * ids so the next diff starts from scratch.
     */
    boolean isOnlyChangeAll = false;
    /**
     * One-shot flag read by setData: the next diff only records ids and ends in a single
     * notifyDataSetChanged without per-item animations. setData clears it on every path except the
     * exception fallback.
     */
    boolean isNextUpdateOnlyChangeAll = false;

    /**
     * When true, onSizeChanged keeps the first or last visible item at the same screen position as
     * the view grows or shrinks.
     */
    boolean scrollAfterResize = false;

    /**
     * Ids of items hidden by swipe-to-delete or addExcludeObjectId. They are compared with
     * getIdFromObject results, and setData applies them only when no filter is set and at least
     * one swipe operation is registered.
     */
    ArrayList<Integer> excludeIds = new ArrayList<>();
    public boolean hasBigOffsetBetweenDifferentSpansAlgorithm = true;

    /**
     * No code here assigns this, so it stays 0f. A scroll time equal to it makes
     * scrollToPositionWithOffsetAndDuration jump instantly instead of animating.
     */
    private static float minScrollDuration;
    protected ItemClickListener onItemClick, onItemLongClick, onItemLongClickDebug;
    /**
     * Read once in the constructor, so changing it later does not affect lists that already exist.
     */
    public static ItemClickListener globalItemLongClickDebug = null;
    private boolean isTopToBottomList = true;

    /**
     * Sees every event passed to onInterceptTouchEvent; its return value is ignored and
     * interception is still decided by SwipeRefreshLayout.
     */
    public View.OnTouchListener listenerDispatch;
    /**
     * Lists larger than this skip the per-item diff and get a full notifyDataSetChanged, which
     * keeps the quadratic id comparisons in setData bounded.
     */
    public int limitOnlyChangeAll = 100;
    public int firstPositionInAdapter = 0;
    protected AdapterSetListener onAdapterSet, onAfterAdapterSet;
    LinearLayoutManager linearLayoutManager;

    /**
     * Keys are either a subtype string or a Class. onCreateViewHolder installs listenerSubtype
     * only when the view's subtype or class is a key here, and the click looks up the string first
     * and then the class.
     */
    protected HashMap<Object, DataClickListener2> mapOnDataClick = new HashMap<>();
    /**
     * Named actions that item views trigger through performAction; the same map can be shared
     * between lists via getActions and setActions.
     */
    protected HashMap<String, DataClickListener2> mapActions = new HashMap<>();

    protected ItemFilter filter;

    /**
     * Kept true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL by dispatchTouchEvent;
     * programmatic scrolls are skipped while it is true so they do not fight the user's finger.
     */
    public boolean isTouched = false;

    public RecyclerView getRecycleView()
    {
        return recyclerView;
    }

    /**
     * Registers a click handler for items whose getSubtype returns this string. It must be added
     * before item views are created, because the click listener is chosen in onCreateViewHolder.
     */
    public <D> void addOnDataClick(String subtype, DataClickListener2<D> onClick)
    {
        mapOnDataClick.put(subtype, onClick);
    }


    public <D> void addOnDataClick(Class<D> cls, DataClickListener2<D> onClick)
    {
        mapOnDataClick.put(cls, onClick);
    }

    /**
     * Returns the unfiltered source list last passed to the adapter, not the displayed list and
     * not the RecyclerView adapter.
     */
    public List getAdapter()
    {
        return adapter.items;
    }

    public void clearActionListeners()
    {
        mapActions.clear();
    }

    public void setActionListener(String actionName, DataClickListener2 onClick)
    {
        mapActions.put(actionName, onClick);
    }

    /**
     * Looks up the item from the view's DATA tag and its index in the unfiltered source list. A
     * missing action or tag makes the call throw, which is logged, and the method returns false.
     */
    public boolean performAction(View v, String actionName)
    {
        try
        {
            Object data = v.getTag(ItemAdapter.DATA);
            DataClickListener2 onController = mapActions.get(actionName);
            onController.onClick(v, adapter.items.indexOf(data), data);
            return true;
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return false;
    }

    /**
     * Same as the other overload but with a caller-supplied index and data, so nothing is read
     * from the view's tags.
     */
    public boolean performAction(View v, String actionName, int index, Object data)
    {
        try
        {
            DataClickListener2 onController;
            onController = mapActions.get(actionName);
            onController.onClick(v, index, data);
            return true;
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return false;
    }

    public HashMap<String, DataClickListener2> getActions()
    {
        return mapActions;
    }

    /**
     * Stores the caller's map itself, so later changes made through either reference are seen by
     * both.
     */
    public void setActions(HashMap<String, DataClickListener2> actions)
    {
        this.mapActions = actions;
    }

    public interface ItemClickListener
    {
        void onClick(View view, int index, Object data);
    }

    public interface DataClickListener2<D>
    {
        void onClick(View view, int index, D data);
    }

    public interface AdapterSetListener
    {
        void onSet(List data);
    }

    public interface DataChanger
    {
        void changeData(Object o);
    }


    /**
     * Keeps two lists: items is the source list as given, and filteritems is what the RecyclerView
     * shows. Positions always refer to filteritems, while click callbacks report indexes in items.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder>
    {
        UIArrayRecycle listView;
        /**
         * Source list from the last setData, before filtering and exclusion.
         */
        List<?> items;

        /**
         * Displayed list. It is the same object as items when there is no filter and no swipe
         * operation, and a fresh ArrayList otherwise.
         */
        List filteritems;
        /**
         * Parallel lists: subtypeItems[i] holds the subtype key and subtypeItemsIds[i] its hash,
         * and i is the view type returned by getItemViewType.
         */
        private ArrayList<SubtypeKey> subtypeItems = new ArrayList<>();
        private ArrayList<Integer> subtypeItemsIds = new ArrayList<>();

        /**
         * Items that are themselves Views get their own view type, which is their index here plus
         * viewTypeViews. Each such View is kept here so onCreateViewHolder can return it as the
         * item view.
         */
        private ArrayList<View> itemsAsViewCache = new ArrayList<>();
        /**
         * Offset that keeps view types for View items apart from subtype view types, which count
         * up from 0.
         */
        private int viewTypeViews = 1000000;
        ItemFilter filter;
        DataChanger changer;

        /**
         * Ids and modify stamps of filteritems as of the last diff, position by position. They are
         * null after a full-change update, which makes the next setData only record ids.
         */
        ArrayList<Integer> indexes, modify;

        /**
         * Keys for View.setTag(int, Object). Each has a distinct non-zero high byte, from 3 to 10,
         * so the keys never collide with each other, and the framework's tag-key check accepts
         * them.
         */
        public static int PARENT = 10 << 24, DATA = 5 << 24,
                TOP = 2 << 26, BOTTOM = 9 << 24, LEFT = 6 << 24, RIGHT = 7 << 24;
        static int ID = 3 << 24, MODIFY = 1 << 26;

        public ItemAdapter(UIArrayRecycle listView, ArrayList<?> items)
        {
            this.listView = listView;
            this.items = items;
            filteritems = items;
        }

        /**
         * Builds filteritems from data, then diffs ids and modify stamps against the previous
         * call. It notifies removes first, then inserts, then moves, then changes, so that each
         * notification's positions match the partly updated old id list at that moment. Visible
         * ItemViews whose id matches are rebound in place. Any exception falls back to a full
         * notifyDataSetChanged with the new lists.
         */
        public void setData(final List<?> data, ItemFilter inFilter, DataChanger inChanger)
        {
            // The list that is actually diffed: data itself, or the filtered or exclusion-applied
            // copy.
            List<?> dataChange = data;
            // A null changer becomes the shared no-op, so changer.changeData can be called without
            // null checks.
            if (inChanger == null)
                inChanger = nullChanger;

            final DataChanger changer = inChanger;
            try
            {
                this.changer = changer;
                filter = inFilter;
                items = data;
                // The filter sees the output built so far, so it can accept or reject an item
                // based on the items already taken. An exception from one item only skips that
                // item, and the last such exception is logged once after the loop.
                if (inFilter != null)
                {
                    filteritems = new ArrayList<>();
                    Exception e = null;
                    for (Object object : items)
                    {
                        try
                        {
                            // FilterBypass items are always kept, whatever the filter says.
                            if (!(object instanceof FilterBypass) && !inFilter.isFilterOk(filteritems, object))
                                continue;
                            filteritems.add(object);
                        } catch (Exception e2)
                        {
                            e = e2;
                        }
                    }
                    if (e != null)
                        Logger.send("ErrorRecycleSetAdapterFilter", e);

                    // When nothing passes a filter that implements IFilterWithNoData, its
                    // placeholder object becomes the only displayed item, if it is not null.
                    if (filteritems.size() == 0 && inFilter instanceof IFilterWithNoData)
                    {
                        Object objectNoData = ((IFilterWithNoData) inFilter).getNoDataObj();
                        if (objectNoData != null)
                            filteritems.add(objectNoData);
                    }
                    dataChange = filteritems;
                } else
                {
                    // Without a filter, the source list is shown directly unless swipe operations
                    // exist. In that case a copy is made so that excluded ids can be removed
                    // without touching the caller's list.
                    filteritems = data;
                    if (!listView.swipeDeleteOperations.isEmpty())
                    {
                        filteritems = new ArrayList<>();
                        filteritems.addAll(data);
                        dataChange = filteritems;


                        // Removes at most one item for each excluded id. The break leaves the
                        // inner for-each loop right after the removal, so the iterator is not used
                        // on the changed list.
                        for (Integer excloudId : listView.excludeIds)
                        {
                            for (Object item : filteritems)
                            {
                                if (getIdFromObject(item).equals(excloudId))
                                {
                                    filteritems.remove(item);

                                    break;
                                }
                            }
                        }
                    }
                }

                int size = dataChange.size();

                // Large lists or the isOnlyChangeAll mode skip the diff entirely. Clearing indexes
                // here makes the next small update only record ids.
                if (listView.isOnlyChangeAll || size > listView.limitOnlyChangeAll)
                {
                    indexes = null;
                    modify = null;
                    listView.isNextUpdateOnlyChangeAll = false;
                    notifyDataSetChanged();
                    return;
                }

                // oldIds is the stored indexes list itself and is edited in place below into the
                // new order.
                ArrayList<Integer> oldIds = indexes == null ? new ArrayList<>() : indexes;
                ArrayList<Integer> oldModify = modify == null ? new ArrayList<>() : modify;

                ArrayList<Integer> currentIds = new ArrayList<>(size);
                ArrayList<Integer> newModify = new ArrayList<>(size);
                ArrayList<ListVisualizer.ItemView> viewsInRecycle = new ArrayList<>();
                ArrayList<Integer> allNewOrModifyIds = new ArrayList<>();
                // True on the first diff after a reset, when no old ids exist, or after
                // setNextUpdateOnlyChangeAll. Then ids are recorded but nothing is rebound or
                // notified per item, and a single notifyDataSetChanged is sent at the end.
                boolean onlyActualizeUI = (!oldIds.isEmpty() && !listView.isNextUpdateOnlyChangeAll) ? false : true;

                listView.isNextUpdateOnlyChangeAll = false;
                // Snapshot of the visible children that implement ListVisualizer.ItemView; only
                // these can be rebound in place without a notification.
                int recycleCount = listView.recyclerView.getChildCount();
                for (int o = 0; o < recycleCount; o++)
                {
                    View viewChild = listView.recyclerView.getChildAt(o);
                    if (!(viewChild instanceof ListVisualizer.ItemView))
                    {
                        continue;
                    }
                    viewsInRecycle.add((ListVisualizer.ItemView) viewChild);
                }

                // The changer runs on each item before its id and modify stamp are read, so it can
                // change both.
                for (Object item : dataChange)
                {
                    /*
                     * Проверим, имеют ли данные идентификатор
                     * */
                    changer.changeData(item);
                    if (item instanceof IListRequest.IdentifiedItem)
                    {
                        IListRequest.IdentifiedItem itemIdf = (IListRequest.IdentifiedItem) item;
                        Integer id = itemIdf.getId();
                        Integer modifyId = itemIdf.getModifyId();

                        // Duplicate ids are bumped by one until they are free. For example, three
                        // items with id 7 become 7, 8 and 9, or 7, 9 and 10 if another item
                        // already holds 8, which keeps every id in currentIds unique.
                        while (currentIds.contains(id))
                        {
                            id = id + 1;
                            ThreadTransanction.AppLog.log("try generate id = " + itemIdf.toString());
                        }
                        currentIds.add(id);
                        newModify.add(modifyId);

                        /*
                         * Проверим, существует ли такой ID в старых данных
                         * */
                        for (ListVisualizer.ItemView itemView : viewsInRecycle)
                        {
                            // A visible view matches when its ID tag, set at bind time, equals the
                            // possibly bumped id.
                            Integer idInListView = (Integer) itemView.getTag(ID);
                            Integer modifyInListView = (Integer) itemView.getTag(MODIFY);
                            boolean isEqual = id.equals(idInListView);


                            if (isEqual)
                            {
                                View _view = (View) itemView;
                                // A changed modify stamp means the content changed: the view gets
                                // changeData and its MODIFY tag is updated at once, while an equal
                                // stamp gets only actualizeData.
                                boolean needMoodify = !modifyId.equals(modifyInListView);
                                if (needMoodify)
                                {
                                    itemView.setTag(MODIFY, modifyId);

                                    // Ids rebound here are skipped by the notifyItemChanged loop
                                    // later, so the same view is not rebound a second time.
                                    allNewOrModifyIds.add(idInListView);

                                    if (!onlyActualizeUI)
                                    {

                                        // Copies the list's plain tag onto the item view, and the
                                        // hooks run before and after the DATA tag is replaced.
                                        _view.setTag(listView.getTag());
                                        EventHooks.Run(_view, EventHooks.BeforeSetData, null, item);
                                        _view.setTag(DATA, item);
                                        itemView.changeData(item);
                                        EventHooks.Run(_view, EventHooks.AfterSetData, null, item);
                                    }
                                } else
                                {
                                    // An equal stamp still refreshes the DATA tag and calls
                                    // actualizeData, so the view holds the new object even when
                                    // its content is the same.
                                    if (!onlyActualizeUI)
                                    {
                                        ((View) itemView).setTag(listView.getTag());
                                        EventHooks.Run(_view, EventHooks.BeforeSetData, null, item);

                                        ((View) itemView).setTag(DATA, item);
                                        itemView.actualizeData(item);
                                        EventHooks.Run(_view, EventHooks.AfterSetData, null, item);
                                    }
                                }

                                break;
                            }

                        }
                    } else
                    {
                        /*
                         * Не имеет, поэтому будем искать хеш))
                         * */
                        Integer id = item.hashCode();
                        // Items without an id use hashCode, bumped the same way on collisions, and
                        // their modify stamp is always 0.
                        while (currentIds.contains(id))
                            id = id + 1;
                        currentIds.add(id);
                        newModify.add(0);


                        for (ListVisualizer.ItemView itemView : viewsInRecycle)
                        {

                            // Reads the ID tag as an Integer; a child without that tag makes the
                            // equals call throw, which sends the whole update to the full-refresh
                            // fallback.
                            if (((Integer) itemView.getTag(ID)).equals(id))
                            {
                                if (!onlyActualizeUI)
                                {

                                    EventHooks.Run(itemView, EventHooks.BeforeSetData, null, item);
                                    itemView.setTag(DATA, item);
                                    itemView.actualizeData(item);
                                    EventHooks.Run(itemView, EventHooks.AfterSetData, null, item);
                                }
                                break;
                            }
                        }
                    }
                }


                // oldSize is kept in step with oldIds as entries are removed and inserted, so the
                // inner loops only scan valid entries.
                int oldSize = oldIds.size();
                int newSize = currentIds.size();

                // Removal pass. Each old id missing from currentIds is removed and notified at its
                // current position.
                for (int i = 0; i < oldSize; i++)
                {
                    boolean needExclude = true;
                    Integer id = oldIds.get(i);
                    for (int o = 0; o < newSize; o++)
                    {
                        if (currentIds.get(o).equals(id))
                        {
                            needExclude = false;
                            break;
                        }
                    }
                    if (needExclude)
                    {
                        oldIds.remove(i);
                        oldModify.remove(i);
                        if (!onlyActualizeUI)
                            notifyItemRemoved(i);
                        // Steps back so the entry that moved into slot i is checked next. For
                        // example, with old [1,2,3] and new [3,1,4], id 2 is removed at position 1
                        // and old becomes [1,3].
                        i--;
                        oldSize--;
                    }
                }

                // Insertion pass. Each new id not found in oldIds is inserted at its new index.
                // Continuing the example, id 4 is inserted at position 2, giving [1,3,4].
                for (int i = 0; i < newSize; i++)
                {
                    boolean needInclude = true;

                    Integer id = currentIds.get(i);
                    for (int o = 0; o < oldSize; o++)
                    {
                        if (oldIds.get(o).equals(id))
                        {
                            needInclude = false;
                            break;
                        }
                    }
                    if (needInclude)
                    {
                        oldIds.add(i, id);
                        oldModify.add(i, newModify.get(i));

                        if (!onlyActualizeUI)
                            notifyItemInserted(i);
                        oldSize++;
                    }
                }

                // Move pass. Once removals and insertions are done, oldIds holds the same ids as
                // currentIds. Where slot i differs, the wanted id is pulled forward from a later
                // slot.
                for (int i = 0; i < newSize; i++)
                {
                    Integer id = oldIds.get(i);
                    Integer id2 = currentIds.get(i);
                    if (!id2.equals(id))
                    {
                        /*
                         * Переместить
                         * */
                        for (int o = i + 1; o < newSize; o++)
                        {
                            if (oldIds.get(o).equals(id2))
                            {
                                // Moves the id and its stamp together, and notifyItemMoved(o, i)
                                // matches the edit. In the example, 3 moves from 1 to 0 and old
                                // becomes [3,1,4], equal to currentIds.
                                oldIds.add(i, oldIds.remove(o));
                                oldModify.add(i, oldModify.remove(o));
                                if (!onlyActualizeUI)
                                    notifyItemMoved(o, i);
                                break;
                            }
                        }
                    }
                }

                // After the passes, oldModify is in the new order. Positions whose stamp changed
                // and that were not rebound in place above get notifyItemChanged.
                if (!onlyActualizeUI)
                {
                    for (int i = 0; i < newSize; i++)
                    {
                        if (oldModify.get(i).equals(newModify.get(i)))
                        {
                            continue;
                        }

                        if (allNewOrModifyIds.contains(currentIds.get(i)))
                        {
                            continue;
                        }
                        notifyItemChanged(i);
                    }
                }
                // The new ids and stamps become the baseline for the next diff and for getItemId
                // and onViewAttachedToWindow.
                indexes = currentIds;
                modify = newModify;

                if (onlyActualizeUI)
                    notifyDataSetChanged();

            } catch (Exception e)
            {
                // On any failure, the adapter still shows the new lists, through a full
                // notifyDataSetChanged.
                items = data;
                filteritems = dataChange;
                notifyDataSetChanged();
                Logger.send("ErrorRecycleSetAdapter", e);
            }

        }

        /**
         * Gives every View item its own view type, and for other items one type per distinct
         * subtype string, or per class when there is no subtype. The result is also the index
         * onCreateViewHolder uses to find the key again.
         */
        @Override
        public int getItemViewType(int position)
        {

            Object ob = filteritems.get(position);

            // The first time a View is seen, it is added to the cache. For example, the third
            // distinct View seen gets type 2 + 1000000.
            if (ob instanceof View)
            {
                View v = (View) ob;
                int index = itemsAsViewCache.indexOf(v);
                if (index == -1)
                {
                    index = itemsAsViewCache.size();
                    itemsAsViewCache.add(v);
                }
                return index + viewTypeViews;
            }

            // A null or empty subtype falls back to the item's class, so plain objects of one
            // class share a type.
            Object subtypeObject = "";
            if (ob instanceof ListVisualizer.Subtyped)
            {
                subtypeObject = ((ListVisualizer.Subtyped) ob).getSubtype();
                if (subtypeObject == null)
                {
                    subtypeObject = "";
                }
            }

            if (subtypeObject.equals(""))
                subtypeObject = ob.getClass();

            // Types are looked up by the hash of the key, and a new key is appended with the next
            // free index.
            int subtypeHash = ArgumentHasher.Get(subtypeObject);
            int typeIndex = subtypeItemsIds.indexOf(subtypeHash);
            if (typeIndex != -1)
            {
                return typeIndex;
            }
            SubtypeKey subtypeKey = new SubtypeKey();
            subtypeKey.subtype = subtypeObject;

            typeIndex = subtypeItems.size();
            subtypeItems.add(subtypeKey);
            subtypeItemsIds.add(subtypeHash);

            return typeIndex;
        }

        /**
         * For View items the cached View itself becomes the item view. For other types
         * ListVisualizer.CreateView builds one from the subtype key. Both get layout params that
         * fill the cross axis, a click listener, a long-click listener unless the view already
         * handles long clicks, and a weak reference back to the list.
         */
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if (viewType >= viewTypeViews)
            {
                View view = itemsAsViewCache.get(viewType - viewTypeViews);
                // A View with no id gets a random one, because onBindViewHolder uses the view id
                // as the ID tag for View items.
                if (view.getId() == View.NO_ID)
                    view.setId(new Random().nextInt());

                // Vertical lists stretch item width and wrap height, and horizontal lists do the
                // reverse.
                if (listView.linearLayoutManager.getOrientation() == RecyclerView.VERTICAL)
                {
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                } else view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
                // A data-click handler for this class wins over the general onItemClick; without
                // either, no click listener is set.
                if (!listView.mapOnDataClick.isEmpty() && listView.mapOnDataClick.containsKey(view.getClass()))
                {
                    view.setOnClickListener(listenerSubtype);
                } else if (listView.onItemClick != null)
                {
                    {
                        view.setOnClickListener(listenerClick);
                    }
                }

                if (!view.isLongClickable() && (listView.onItemLongClick != null || listView.onItemLongClickDebug != null))
                {
                    view.setOnLongClickListener(listenerLongClick);
                }
                // Weak reference to the owning list, so an item view does not keep the list alive.
                view.setTag(PARENT, new WeakReference<>(listView));
                EventHooks.Run(view, EventHooks.ReasonInit);
                return new ItemViewHolder(view, viewType);

            } else
            {
                // Subtype keys are kept in subtypeItems, indexed by the view type from
                // getItemViewType.
                Object subtypeObject = subtypeItems.get(viewType).subtype;
                View view = (View) ListVisualizer.CreateView(parent.getContext(), subtypeObject);
                if (listView.linearLayoutManager.getOrientation() == RecyclerView.VERTICAL)
                {
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                } else view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
                // Same listener choice as for View items, keyed by the subtype string or class
                // instead of the view class.
                if (!listView.mapOnDataClick.isEmpty() && listView.mapOnDataClick.containsKey(subtypeObject))
                {
                    view.setOnClickListener(listenerSubtype);
                } else if (listView.onItemClick != null)
                {
                    {
                        view.setOnClickListener(listenerClick);
                    }
                }


                if (!view.isLongClickable() && (listView.onItemLongClick != null || listView.onItemLongClickDebug != null))
                    view.setOnLongClickListener(listenerLongClick);
                view.setTag(PARENT, new WeakReference<>(listView));
                EventHooks.Run(view, EventHooks.ReasonInit);
                return new ItemViewHolder(view, viewType);
            }
        }


        /**
         * When a view comes back on screen, its ID tag is looked up in indexes to find the current
         * item. If the view still holds an older object, it is rebound with actualizeData. It
         * returns early before the first diff, when indexes is null.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull ItemViewHolder holder)
        {
            super.onViewAttachedToWindow(holder);
            try
            {
                if (!(holder.itemView instanceof ListVisualizer.ItemView))
                {
                    return;
                }

                if (indexes == null || filteritems == null)
                {
                    return;
                }
                ListVisualizer.ItemView view = (ListVisualizer.ItemView) holder.itemView;
                // Position comes from the id list, not the holder's adapter position, so it
                // reflects the last diff.
                int index = indexes.indexOf(holder.itemView.getTag(ID));
                if (index == -1)
                {
                    return;
                }
                Object item = filteritems.get(index);

                // Compared by identity: only a different object instance triggers the rebind.
                if (item != holder.itemView.getTag(DATA))
                {
                    ((View) view).setTag(listView.getTag());
                    EventHooks.Run(holder.itemView, EventHooks.BeforeSetData, null, item);
                    holder.itemView.setTag(DATA, item);

                    view.actualizeData(item);
                    EventHooks.Run(holder.itemView, EventHooks.AfterSetData, null, item);
                }
            } catch (Exception e)
            {
                Logger.send(e);
            }
        }

        /**
         * Lets Recyclable views release their state before the holder goes back to the pool;
         * errors are logged and the base call still runs.
         */
        @Override
        public void onViewRecycled(@NonNull ItemViewHolder holder)
        {
            try
            {
                if (holder.itemView instanceof ListVisualizer.Recyclable)
                    ((ListVisualizer.Recyclable) holder.itemView).onRecycle();
            } catch (Exception e)
            {
                Logger.send(e);
            }
            super.onViewRecycled(holder);
        }

        /**
         * Holder for a subtype key. Its index in subtypeItems is the view type, and
         * onCreateViewHolder reads the key back from it.
         */
        private static class SubtypeKey
        {
            Object subtype;

            @Override
            public boolean equals(Object obj)
            {
                SubtypeKey s = (SubtypeKey) obj;
                return subtype.equals(s.subtype);
            }
        }

        /**
         * Refreshes one item without a full diff. It finds the position by equals and otherwise by
         * id, records the item's new stamp in modify, and rebinds the view in place with
         * changeData when it is on screen. Otherwise it notifies a change at that position. Any
         * exception is logged and followed by a full refresh.
         */
        public void update(Object object)
        {
            try
            {
                // First tries equals, through indexOf, and only then compares getIdFromObject
                // values one by one.
                Integer position = filteritems.indexOf(object);
                if (position == -1)
                {
                    Integer id = UIArrayRecycle.getIdFromObject(object);
                    for (int o = 0; o < filteritems.size(); o++)
                    {
                        Integer idFind = UIArrayRecycle.getIdFromObject(filteritems.get(o));

                        if (idFind.equals(id))
                        {
                            position = o;
                            break;
                        }
                    }
                }
                ListVisualizer.ItemView view = null;
                // A holder exists only if the position is currently laid out; otherwise the change
                // is left to notifyItemChanged.
                ItemViewHolder holder = (ItemViewHolder) listView.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null && holder.itemView instanceof ListVisualizer.ItemView)
                {
                    view = (ListVisualizer.ItemView) holder.itemView;
                }

                if (object instanceof IListRequest.IdentifiedItem)
                {
                    IListRequest.IdentifiedItem itemIdf = (IListRequest.IdentifiedItem) object;

                    // The stored stamp is updated too, so the next setData does not see a change
                    // for this item again.
                    int modifyId = itemIdf.getModifyId();
                    if (modify != null)
                    {
                        modify.set(position, modifyId);
                    }

                    if (view != null)
                    {
                        view.setTag(MODIFY, modifyId);
                        ((View) view).setTag(listView.getTag());

                        EventHooks.Run(view, EventHooks.BeforeSetData, null, object);
                        view.setTag(DATA, object);
                        view.changeData(object);
                        EventHooks.Run(view, EventHooks.AfterSetData, null, object);
                    } else notifyItemChanged(position);
                } else
                {
                    // Without an id the stamp stored here is the hashCode, whereas setData stores
                    // 0 for such items.
                    Integer id = object.hashCode();
                    if (modify != null)
                    {
                        modify.set(position, id);
                    }

                    if (view != null)
                    {
                        view.setTag(MODIFY, id);
                        ((View) view).setTag(listView.getTag());
                        EventHooks.Run(view, EventHooks.BeforeSetData, null, object);
                        view.setTag(DATA, object);
                        view.changeData(object);
                        EventHooks.Run(view, EventHooks.AfterSetData, null, object);
                    } else notifyItemChanged(position);
                }
            } catch (Exception e)
            {
                Logger.send("ErrorRecycleUpdate", e);
                refresh();
            }
        }

        /**
         * Records a new modify stamp for an identified item, both in modify and on its visible
         * view's MODIFY tag, without rebinding. For example, id 42 changing its stamp from 3 to 4:
         * after this, the next setData finds stamp 4 on both sides, so it calls only actualizeData
         * and no notifyItemChanged.
         */
        public void applyChangedData(Object obj)
        {
            if (obj instanceof IListRequest.IdentifiedItem)
            {

                IListRequest.IdentifiedItem itemData = (IListRequest.IdentifiedItem) obj;
                Integer id = itemData.getId();
                Integer modifyId = itemData.getModifyId();
                if (indexes != null)
                {
                    int index = indexes.indexOf(id);
                    if (index != -1)
                    {
                        modify.set(index, modifyId);
                        int count = listView.recyclerView.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                            View v = listView.recyclerView.getChildAt(i);
                            if (!(v instanceof ListVisualizer.ItemView))
                            {
                                continue;
                            }
                            if (id.equals((Integer) v.getTag(ID)))
                            {
                                v.setTag(MODIFY, modifyId);
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Re-runs the full filter and diff on the current source list with the current filter and
         * changer.
         */
        public void refresh()
        {
            setData(items, filter, changer);
        }

        @Override
        public int getItemCount()
        {
            return filteritems.size();

        }

        /**
         * Uses the diff's ids, which include collision bumps, when they exist. Otherwise it falls
         * back to the raw getId of identified items, and then to the base default.
         */
        @Override
        public long getItemId(int position)
        {
            try
            {
                if (indexes != null)
                {
                    return indexes.get(position);
                } else
                {
                    Object o = filteritems.get(position);
                    if (o instanceof IListRequest.IdentifiedItem)
                    {
                        IListRequest.IdentifiedItem itemIdf = (IListRequest.IdentifiedItem) o;
                        return itemIdf.getId();
                    }
                }
            } catch (Exception e)
            {
                Logger.send(e);
            }
            return super.getItemId(position);
        }

        /**
         * Sets the ID and MODIFY tags that the diff and onViewAttachedToWindow read. For
         * identified items the raw getId is used, not the bumped id. A ListItemView is bound only for
         * non-View item types.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
        {
            try
            {
                Object item = filteritems.get(position);

                View viewResult = holder.itemView;
                if (item instanceof IListRequest.IdentifiedItem)
                {
                    IListRequest.IdentifiedItem itemIdf = (IListRequest.IdentifiedItem) item;
                    Integer id = itemIdf.getId();
                    Integer modifyId = itemIdf.getModifyId();

                    viewResult.setTag(ID, id);
                    viewResult.setTag(MODIFY, modifyId);
                } else if (item instanceof View)
                {
                    viewResult.setTag(ID, viewResult.getId());
                    viewResult.setTag(MODIFY, 0);
                } else
                {
                    Integer id = item.hashCode();
                    viewResult.setTag(ID, id);
                    viewResult.setTag(MODIFY, 0);
                }
                viewResult.setTag(listView.getTag());

                EventHooks.Run(holder.itemView, EventHooks.BeforeSetData, null, item);
                viewResult.setTag(DATA, item);
                if (viewResult instanceof ListVisualizer.ListItemView && holder.viewType < viewTypeViews)
                {
                    ((ListVisualizer.ListItemView) viewResult).setData(position, item);
                }

                EventHooks.Run(holder.itemView, EventHooks.AfterSetData, null, item);
            } catch (Exception e)
            {
                Logger.send(e);
            }
        }

        /**
         * Reports the item's index in the unfiltered source list, which can differ from its
         * adapter position when a filter or exclusion is active.
         */
        View.OnClickListener listenerClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Object data = v.getTag(DATA);
                    int index = items.indexOf(data);
                    listView.onItemClick.onClick(v, index, data);
                } catch (Exception e)
                {
                    Logger.send(e);
                }

            }
        };
        /**
         * Consumes the long press in all cases. When the item can be dragged, it returns right
         * away so the ItemTouchHelper long-press drag takes over. Otherwise onItemLongClick is
         * preferred over the debug listener.
         */
        View.OnLongClickListener listenerLongClick = new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Object data = v.getTag(DATA);
                    if (listView.canDrag(data))
                    {
                        return true;
                    }
                    int index = items.indexOf(data);
                    if (listView.onItemLongClick != null)
                        listView.onItemLongClick.onClick(v, index, data);
                    else if (listView.onItemLongClickDebug != null)
                        listView.onItemLongClickDebug.onClick(v, index, data);
                } catch (Exception e)
                {
                    Logger.send(e);
                }
                return true;
            }
        };

        /**
         * The handler is chosen by the item's subtype string first and then by its class. No
         * callback runs when neither is registered.
         */
        View.OnClickListener listenerSubtype = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Object data = v.getTag(DATA);
                    int index = items.indexOf(data);

                    DataClickListener2 clickListener = null;

                    if (data instanceof ListVisualizer.Subtyped)
                    {
                        String subtypeName = ((ListVisualizer.Subtyped) data).getSubtype();
                        clickListener = listView.mapOnDataClick.get(subtypeName);
                    }
                    if (clickListener == null)
                    {
                        Class<?> cls = data.getClass();
                        clickListener = listView.mapOnDataClick.get(cls);
                    }
                    if (clickListener != null)
                        clickListener.onClick(v, index, data);

                } catch (Exception e)
                {
                    Logger.send(e);
                }

            }
        };

    }

    /**
     * Keeps the view type so onBindViewHolder can tell cached View items, with types at or above
     * viewTypeViews, from subtype views.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        int viewType;

        public ItemViewHolder(View view, int viewType)
        {
            super(view);
            this.viewType = viewType;
        }
    }

    /**
     * Walks up the parent chain recursively and returns the nearest enclosing list, or null when a
     * parent is null.
     */
    public static UIArrayRecycle Search(View view)
    {
        ViewParent parent = view.getParent();
        if (parent != null)
        {
            if (parent instanceof UIArrayRecycle)
            {
                return (UIArrayRecycle) parent;
            }
            return Search((View) parent);
        }
        return null;
    }

    /**
     * Linear layout manager that recovers from layout exceptions and scrolls at its own fixed
     * speed.
     */
    @SuppressWarnings("WeakerAccess")
    public static class MyLinearLayoutManager extends LinearLayoutManager
    {

        private Context mContext;
        /**
         * Adapter that is fully re-notified after a failed layout.
         */
        ItemAdapter adapter;
        public MyLinearLayoutManager(final Context context, ItemAdapter adapter)
        {
            super(context);
            mContext = context;
            this.adapter = adapter;
            setInitialPrefetchItemCount(3);
        }

        @Override
        public boolean canScrollVertically()
        {
            return super.canScrollVertically();
        }

        @Override
        public View onInterceptFocusSearch(@NotNull View focused, int direction)
        {
            return super.onInterceptFocusSearch(focused, direction);
        }

        /**
         * A layout exception is logged and a full notifyDataSetChanged is posted to the main
         * thread, so the next layout pass starts from fresh data rather than rethrowing inside
         * this pass.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            try
            {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e)
            {
                Logger.send("ErrorRecycleLayout", e);
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e2)
                        {
                            Logger.send("ErrorRecycleLayout", e2);
                        }
                    }
                });
            }
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state)
        {
            super.onLayoutCompleted(state);
        }

        /**
         * calculateSpeedPerPixel returns milliseconds per pixel. With 50 divided by density dpi, a
         * 420 dpi screen gives about 0.119 ms per pixel, so 1000 px takes about 119 ms.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext)
            {

                @Override

                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                {

                    float realSpeed = 50f;
                    return realSpeed / displayMetrics.densityDpi;

                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition)
                {
                    return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };


            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);

        }

    }


    ItemAdapter adapter;
    RecyclerView recyclerView;

    /**
     * The adapter is created before the layout manager because MyLinearLayoutManager keeps it for
     * its layout-failure recovery. The touch helper, decoration and scroll listener are then
     * attached to the same RecyclerView.
     */
    public UIArrayRecycle(Context context)
    {
        super(context);


        recyclerView = new RecyclerView(context)
        {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev)
            {
                return super.dispatchTouchEvent(ev);

            }

        };
        // The list only ever fills this layout, so content changes do not trigger a new measure of
        // the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        addView(recyclerView, LPR.create().get());


        // Pull distance needed to trigger a refresh, taken from the shared RealSizes scale.
        setDistanceToTriggerSync(RealSizes.d100);
        // Value 1 is SwipeRefreshLayout.DEFAULT, the normal spinner size.
        setSize(1);
        // Pull-to-refresh stays off until a caller enables it.
        setEnabled(false);

        // Starts with an empty source list, so getItemCount is 0 until the first setAdapter.
        adapter = new ItemAdapter(this, new ArrayList<>());

        linearLayoutManager = new MyLinearLayoutManager(context, adapter);
        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.setAdapter(adapter);
        // Every add, move, remove and change animation runs for 150 ms; setAnimationDuration can
        // change this later.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int duration = 150;
        recyclerView.getItemAnimator().setAddDuration(duration);
        recyclerView.getItemAnimator().setMoveDuration(duration);
        recyclerView.getItemAnimator().setRemoveDuration(duration);
        recyclerView.getItemAnimator().setChangeDuration(duration);

        // Every scroll callback triggers ImageParalaxLayout.Event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                ImageParalaxLayout.Event();

            }
        });

        setUpItemTouchHelper();
        // Offsets for each item are computed by ItemDecorationKt.calculateDecoration, which
        // receives this list.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {

            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state)
            {
                ItemDecorationKt.calculateDecoration(UIArrayRecycle.this, outRect, view, parent, state);
            }
        });

        // Copies the static debug listener at construction, so later changes to the static do not
        // reach this instance.
        setOnItemLongClickDebug(globalItemLongClickDebug);
    }


    /**
     * Builds the ItemTouchHelper callback. Drag directions come from getDragDirs, and swiping is
     * only to the left and only for items accepted by a swipe operation.
     */
    private void setUpItemTouchHelper()
    {
        // The zero drag flags passed here are not used, because getDragDirs is overridden below.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0,
                        ItemTouchHelper.LEFT)
                {
                    // Source index of the dragged item at drag start, and its target index after
                    // the latest move, reported in the DragEvent.
                    int startIndex = 0;
                    int endIndex = 0;

                    // Runs when the gesture ends. If a drag changed the order, startAdapterForDrag
                    // holds the list from before the drag; it is cleared first, which lifts the
                    // lock on setAdapter and the others. The DragEvent then carries the old list
                    // and the current one.
                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                    {
                        List oldObjectList = startAdapterForDrag;


                        if (oldObjectList != null)
                        {
                            Object object = viewHolder.itemView.getTag(ItemAdapter.DATA);


                            // Cleared before onOperation runs, so the callback can call setAdapter
                            // or refresh and be accepted.
                            startAdapterForDrag = null;


                            if (dragOperation != null && dragOperation.canStart(object))
                            {
                                dragOperation.onOperation(new DragEvent(object, oldObjectList, adapter.items, startIndex, endIndex));
                            }
                        }
                        super.clearView(recyclerView, viewHolder);
                    }

                    // Items that dragOperation rejects, or all items when no drag listener is set,
                    // get no drag directions.
                    @Override
                    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                    {
                        Object object = viewHolder.itemView.getTag(ItemAdapter.DATA);
                        return canDrag(object) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                    }

                    // Swipe is allowed only when at least one registered operation accepts the
                    // item; then the left direction from the constructor applies.
                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                    {
                        Object object = viewHolder.itemView.getTag(ItemAdapter.DATA);
                        boolean contains = false;
                        for (SwipeOperation o : swipeDeleteOperations)
                        {
                            if (o.canStart(object))
                            {
                                contains = true;
                                break;
                            }
                        }
                        return contains ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
                    }

                    // A move is accepted only when both items can be dragged and canSwap agrees.
                    // It moves a block of getAnchor items in a working copy of the source list,
                    // then re-runs setData on it so the adapter animates the move.
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
                    {
                        Object objectForFrom = viewHolder.itemView.getTag(ItemAdapter.DATA);
                        Object objectForTo = target.itemView.getTag(ItemAdapter.DATA);

                        boolean canDragFrom = canDrag(objectForFrom);
                        boolean canDragTo = canDrag(objectForTo);
                        if (canDragFrom && canDragTo && canSwap(objectForFrom, objectForTo))
                        {
                            int oldPosition = adapter.items.indexOf(objectForFrom);
                            ArrayList newList;
                            List dataRef = adapter.items;
                            // On the first move of a drag, the current source list is kept as the
                            // pre-drag snapshot and a copy is edited. Later moves edit the copy,
                            // which setData has since made the source list.
                            if (startAdapterForDrag == null)
                            {
                                startAdapterForDrag = adapter.items;
                                startIndex = oldPosition;
                                newList = new ArrayList(dataRef);
                            } else
                            {
                                // From here on, the source list is edited directly. It is the copy
                                // made on the first move.
                                newList = ( ArrayList) dataRef;
                            }
                            int newPosition = adapter.items.indexOf(objectForTo);
                            endIndex = newPosition;
                            // Block sizes. The item being moved carries countForFrom items with
                            // it, and countForTo shifts the drop point when moving down.
                            int countForFrom = getAnchor(objectForFrom, adapter.items);
                            int countForTo = getAnchor(objectForTo, adapter.items);

                            // Moving up, each block item is taken from after the target and
                            // inserted at the target. For example, [A,B,C,D,E] with C carrying two
                            // items dropped on B: C moves to 1, then D to 2, giving [A,C,D,B,E].
                            if (oldPosition > newPosition)
                            {
                                for (int i = 0; i < countForFrom; i++)
                                {
                                    newList.add(newPosition, newList.remove(oldPosition));
                                    oldPosition++;
                                    newPosition++;
                                }
                            } else
                            {
                                // Moving down, each block item is taken from oldPosition and
                                // inserted at newPosition - 1 + countForTo. For example, [A,B,C,D]
                                // with B dropped on C, both counts 1: remove B to get [A,C,D],
                                // then insert at 2, giving [A,C,B,D].
                                for (int i = 0; i < countForFrom; i++)
                                {
                                    newList.add(newPosition - 1 + countForTo, newList.remove(oldPosition));
                                }
                            }

                            // A null changer becomes the no-op changer. The outer filter is
                            // applied again, so filtered items stay hidden while dragging.
                            adapter.setData(newList, filter, null);
                            return true;
                        }

                        return false;


                    }


                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
                    {
                        super.onSelectedChanged(viewHolder, actionState);


                    }

                    // Runs the first matching operation only. Because each registration is added
                    // at the front, the most recently added matching listener wins.
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
                    {
                        Object object = viewHolder.itemView.getTag(ItemAdapter.DATA);
                        for (SwipeOperation o : swipeDeleteOperations)
                        {
                            if (o.canStart(object))
                            {
                                o.onOperation(object);
                                break;
                            }
                        }
                    }

                    // Every touch-helper animation, settling or returning, lasts 100 ms whatever
                    // its type.
                    @Override
                    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy)
                    {
                        return 100;

                    }

                    // Long press always starts a drag attempt, and getDragDirs decides whether the
                    // item may actually move.
                    @Override
                    public boolean isLongPressDragEnabled()
                    {
                        return true;
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Ordered with the newest registration first. A non-empty list also turns on the excludeIds
     * filtering in setData.
     */
    private ArrayList<SwipeOperation> swipeDeleteOperations = new ArrayList<>();

    public interface SwipeFilter
    {
        public boolean canStart(Object obj);
    }

    public interface SwipeListener
    {
        public void onOperation(Object obj, SwipeUndo undo);
    }

    public interface SwipeOperation
    {
        public boolean canStart(Object obj);

        public void onOperation(Object obj);
    }

    /**
     * Undo handle given to a swipe listener; it keeps the swiped item so the exclusion can be
     * lifted.
     */
    public class SwipeUndo
    {
        Object data;

        SwipeUndo(Object data)
        {
            this.data = data;
        }

        /**
         * Removes the item's id from excludeIds and refreshes. The restored item's position is
         * then given a change notification so the swiped-away view is redrawn; if the item is not
         * among the displayed items, the whole list is notified.
         */
        public void cancel()
        {
            Integer id = UIArrayRecycle.getIdFromObject(data);
            // id is an Integer, so ArrayList.remove(Object) runs and removes the first equal id,
            // not the entry at that index.
            excludeIds.remove(id);
            refresh();

            int index = 0;
            for (Object o : adapter.filteritems)
            {
                if (id.equals(getIdFromObject(o)))
                {
                    adapter.notifyItemChanged(index);
                    return;
                }
                index++;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Identified items give getId, and anything else its hashCode; a null object throws on the
     * hashCode call.
     */
    public static Integer getIdFromObject(Object object)
    {
        return object instanceof IListRequest.IdentifiedItem
                ? (( IListRequest.IdentifiedItem)object).getId()
                : object.hashCode();
    }

    /**
     * Accepts every item. The swiped item is hidden at once through excludeIds and a refresh, and
     * only then is the listener called with an undo handle.
     */
    public void setSwipeToDeleteListener(final SwipeListener listener)
    {
        swipeDeleteOperations.add(0, new SwipeOperation()
        {
            @Override
            public boolean canStart(Object obj)
            {


                return true;
            }

            @Override
            public void onOperation(Object obj)
            {
                final SwipeUndo undo = new SwipeUndo(obj);

                Integer id = UIArrayRecycle.getIdFromObject(obj);
                // Hiding happens before the listener runs, so the list already reflects the
                // deletion when the callback starts.
                excludeIds.add(id);
                refresh();

                listener.onOperation(obj, undo);

            }
        });
    }

    /**
     * Same as the accept-all variant, but only items the filter approves can be swiped.
     */
    public void setSwipeToDeleteListener(final SwipeFilter filter, final SwipeListener listener)
    {
        swipeDeleteOperations.add(0, new SwipeOperation()
        {
            @Override
            public boolean canStart(Object obj)
            {


                return filter.canStart(obj);
            }

            @Override
            public void onOperation(Object obj)
            {
                final SwipeUndo undo = new SwipeUndo(obj);

                Integer id = UIArrayRecycle.getIdFromObject(obj);
                excludeIds.add(id);
                refresh();

                listener.onOperation(obj, undo);

            }
        });
    }

    /**
     * Only Subtyped items whose getSubtype equals this string can be swiped.
     */
    public void setSwipeToDeleteListener(final String subtype, final SwipeListener listener)
    {
        swipeDeleteOperations.add(0, new SwipeOperation()
        {
            @Override
            public boolean canStart(Object obj)
            {


                return obj instanceof ListVisualizer.Subtyped
                        ? subtype.equals((( ListVisualizer.Subtyped)obj).getSubtype())
                        : false;
            }

            @Override
            public void onOperation(Object obj)
            {
                final SwipeUndo undo = new SwipeUndo(obj);

                Integer id = UIArrayRecycle.getIdFromObject(obj);
                excludeIds.add(id);
                refresh();

                listener.onOperation(obj, undo);

            }
        });
    }

    /**
     * Case-insensitive contains on the text side only: text is lowercased but filterText is used
     * as given, so filterText needs to be lowercase to match. Null text gives false.
     */
    public static class TextMatcher
    {
        public static boolean isContains(String text, String filterText)
        {
            if (text == null)
            {
                return false;
            }
            return text.toLowerCase().contains(filterText);
        }
    }

    /**
     * Called once per source item with the list of items accepted so far; returning false drops
     * the item from display.
     */
    public interface ItemFilter
    {

        public boolean isFilterOk(List output, Object obj);
    }

    /**
     * Marker type: setData shows these items without asking the filter.
     */
    public interface FilterBypass
    {
    }

    /**
     * Filter that can supply one placeholder item shown when no source item passes.
     */
    public interface IFilterWithNoData extends ItemFilter
    {
        public Object getNoDataObj();
    }

    /**
     * Duplicate ids are stored again. Each SwipeUndo.cancel removes one occurrence.
     */
    public void addExcludeObjectId(Integer objId)
    {
        excludeIds.add(objId);
        refresh();
    }

    public void addExcludeObject(Object obj)
    {
        addExcludeObjectId(getIdFromObject(obj));
    }

    /**
     * Takes effect on the next setData only, and setAdapterHard sets the same flag.
     */
    public void setNextUpdateOnlyChangeAll()
    {
        isNextUpdateOnlyChangeAll = true;
    }

    /**
     * Entry point for new data. It is ignored during a drag, and runs the before and after
     * listeners around setData. skipNextFilter is used once and then cleared.
     */
    public void setAdapter(List data)
    {
        // Data that arrives during a drag is dropped, not queued. The dragged order is delivered
        // through the DragEvent instead.
        if (startAdapterForDrag != null)
        {
            skipNextFilter = false;
            return;
        }
        // Only on the first data set, item views are kept from taking focus for 500 ms, so a
        // focusable child cannot take focus while the list first lays out.
        if (isFirstSetAdapter)
        {
            isFirstSetAdapter = false;
            {
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        } catch (Exception e)
                        {

                        }
                    }
                }, 500);

            }
        }
        if (onAdapterSet != null)
            onAdapterSet.onSet(data);

        // Passing a null filter for this one call shows the unfiltered list, while this.filter is
        // kept for later calls.
        adapter.setData(data, skipNextFilter ? null : filter, null);

        skipNextFilter = false;


        if (onAfterAdapterSet != null)
            onAfterAdapterSet.onSet(data);

    }

    /**
     * One-shot flag that makes the next setAdapter ignore the filter. It is cleared even when the
     * call is dropped during a drag.
     */
    protected boolean skipNextFilter = false;

    /**
     * Sets the data with a single notifyDataSetChanged in place of per-item animations, while
     * still recording ids for later diffs.
     */
    public void setAdapterHard(List data)
    {
        if (startAdapterForDrag != null)
        {
            skipNextFilter = false;
            return;
        }
        isNextUpdateOnlyChangeAll = true;
        setAdapter(data);
    }

    /**
     * Forwards to the adapter, guarded because this can run before the adapter field is set.
     */
    public void applyChangedData(Object obj)
    {
        if (adapter != null)
        {
            adapter.applyChangedData(obj);
        }
    }

    /**
     * Shared no-op changer used whenever a caller passes null.
     */
    public static DataChanger nullChanger = new DataChanger()
    {
        @Override
        public void changeData(Object o)
        {

        }
    };

    /**
     * Re-runs the diff on the current source list with a changer applied to every item first, for
     * example to adjust ids or stamps.
     */
    public void changeAdapter(DataChanger changer)
    {
        if (startAdapterForDrag != null)
        {
            return;
        }
        adapter.setData(adapter.items, filter, changer);
    }

    /**
     * Ignored during a drag so the working copy being reordered is not rebuilt under the touch
     * helper.
     */
    public void refresh()
    {
        if (startAdapterForDrag != null)
        {
            return;
        }
        adapter.refresh();
    }

    /**
     * The index is a displayed position, in filteritems, not an index in the source list.
     */
    public void update(int index)
    {
        adapter.update(adapter.filteritems.get(index));
    }

    public void update(Object object)
    {
        adapter.update(object);
    }

    public boolean isTopToBottomList()
    {
        return isTopToBottomList;
    }

    public void setOnItemClick(ItemClickListener onItemClick)
    {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(ItemClickListener onItemLongClick)
    {
        this.onItemLongClick = onItemLongClick;
    }

    private String keyProgressViewOffset = "";

    /**
     * Calls with the same three values are ignored. Otherwise the refreshing state read before the
     * base call is set again afterwards.
     */
    @Override
    public void setProgressViewOffset(final boolean scale, final int start, final int end)
    {
        String key = scale + "-" + start + "-" + end;
        if (key.equals(keyProgressViewOffset))
        {
            return;
        }
        keyProgressViewOffset = key;
        // isRefreshing includes a pending delayed value, so a spinner that is about to hide is
        // asked to hide again, with the same delay.
        boolean refreshing = isRefreshing();
        super.setProgressViewOffset(scale, start, end);
        setRefreshing(refreshing);
    }

    /**
     * The spinner starts a small offset below end and stops a larger offset below it.
     * getProgressViewOffset subtracts that larger offset, so it returns the same end.
     */
    public void setProgressViewOffset(final int end)
    {
        setProgressViewOffset(true,
                RealSizes.d5 + end, end + RealSizes.d20);
    }

    public int getProgressViewOffset()
    {
        return getProgressViewEndOffset() - RealSizes.d20;
    }

    public boolean getRefreshing()
    {
        return isRefreshing();
    }

    public boolean getEnabled()
    {
        return isEnabled();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * Clears swipe exclusions, so hidden items come back on the next refresh after reattachment.
     * Scroll is stopped first, and a failure in the base detach is logged and followed by a full
     * notify.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        excludeIds.clear();

        try
        {
            recyclerView.stopScroll();
        } catch (Exception e)
        {

            Logger.send("ErrorRecycleDetachedFromWindow", e);
        }

        try
        {
            super.onDetachedFromWindow();
        } catch (Exception e)
        {
            Logger.send("ErrorRecycleDetachedFromWindow", e);
            try
            {
                adapter.notifyDataSetChanged();
            } catch (Exception e2)
            {
                Logger.send("ErrorRecycleDetachedFromWindow", e2);
            }
        }

    }

    /**
     * Clears both listener maps when the object is finalized, after the base finalize.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        mapActions.clear();
        mapOnDataClick.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        return super.onTouchEvent(e);
    }

    /**
     * The dispatch listener sees each event SwipeRefreshLayout considers for interception, before
     * the base decision.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (listenerDispatch != null)
        {
            listenerDispatch.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Tracks whether a finger is down so programmatic scrolls can be skipped while the user
     * touches the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            isTouched = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            isTouched = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After the base layout, every child from index 1 on that is not an ImageView is stretched to
     * this layout's full bounds; ImageView children keep the base placement. A layout exception is
     * logged and a full notify is posted.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {


        try
        {
            super.onLayout(changed, l, t, r, b);
            if (getChildCount() > 1)
                for (int i = 1; i < getChildCount(); i++)
                {
                    View viewChild = getChildAt(i);
                    if (viewChild instanceof ImageView)
                    {

                        continue;
                    }
                    viewChild.layout(0, 0, r - l, b - t);
                }
        } catch (Exception e)
        {
            Logger.send("ErrorRecycleLayout", e);
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } catch (Exception e2)
                    {
                        Logger.send("ErrorRecycleLayout", e2);
                    }
                }
            });
        }
    }

    /**
     * Mirrors onLayout: non-ImageView children from index 1 on are measured again with this
     * layout's own specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 1)
            for (int i = 1; i < getChildCount(); i++)
            {
                View viewChild = getChildAt(i);
                if (viewChild instanceof ImageView)
                {
                    continue;
                }
                viewChild.measure(widthMeasureSpec, heightMeasureSpec);
            }
    }

    /**
     * Keeps content in place when the height changes. For example, shrinking from 800 to 500 with
     * the last visible item's top at 700 scrolls it to offset 400. Growing from 500 to 800 with
     * the first visible top at -50 puts it at 250.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!scrollAfterResize)
        {
            return;
        }
        try
        {
            if (h < oldh)
            {
                int index = getLastVisibleIndex();
                if (index == -1)
                    return;
                int offset = getTopOffsetForLastVisible();
                // Animation off means the scroll time is minScrollDuration, which takes the
                // instant scrollToPositionWithOffset path.
                scrollToPositionWithOffset(index, offset + (h - oldh), false);

            } else if (h > oldh)
            {
                int index = getFirstVisibleIndex();
                if (index == -1)
                    return;

                int offset = getTopOffsetForFirstVisible();
                scrollToPositionWithOffset(index, offset + (h - oldh), false);
            }
        } catch (Exception e)
        {
            Logger.send("ErrorScrollAfterResize", e);
        }
    }

    /**
     * Changes the current layout manager only; setGrid later replaces it with a new vertical one.
     */
    public void setHorizontal(boolean isHorizontal)
    {

        linearLayoutManager.setOrientation(isHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public boolean isHorizontal()
    {
        return linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    public void setAddDuration(int duration)
    {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null)
        {
            animator.setAddDuration(duration);
        }
    }

    public void setAnimationDuration(int duration)
    {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null)
        {
            animator.setAddDuration(duration);
            animator.setMoveDuration(duration);
            animator.setRemoveDuration(duration);
            animator.setChangeDuration(duration);
        }
    }

    public int getAnimationDuration()
    {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        return animator != null ? (int) animator.getAddDuration() : 0;
    }

    /**
     * A bottom-to-top list stacks from the end, and scrollListAfterChangeSrc then scrolls to the
     * bottom instead of the top.
     */
    public void setIsTopToBottomList(boolean isToTopList)
    {

        this.isTopToBottomList = isToTopList;
        linearLayoutManager.setStackFromEnd(!this.isTopToBottomList);
    }

    public void setOnlyChangeAll(boolean isOnlyChangeAll)
    {
        this.isOnlyChangeAll = isOnlyChangeAll;
    }

    public boolean getOnlyChangeAll()
    {
        return isOnlyChangeAll;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the field holds either kind, and a linear
     * manager counts as one column.
     */
    public int getGrid()
    {
        return linearLayoutManager instanceof GridLayoutManager ? ((GridLayoutManager) linearLayoutManager).getSpanCount() : 1;
    }

    /**
     * Replaces the layout manager. The new manager starts with default orientation and stacking,
     * so earlier setHorizontal or setIsTopToBottomList calls do not carry over.
     */
    public void setGrid(final int columns)
    {
        if (columns == 1)
        {
            // One column uses a fresh MyLinearLayoutManager, so layout-failure recovery and its
            // scroll speed come back.
            linearLayoutManager = new MyLinearLayoutManager(getContext(), adapter);
            recyclerView.setLayoutManager(linearLayoutManager);
        } else
        {
            GridLayoutManager layout1 = new GridLayoutManager(getContext(), columns);
            layout1.setInitialPrefetchItemCount(3);
            layout1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    return getSpanSizeByPosition(position);
                }

            });
            linearLayoutManager = layout1;

            recyclerView.setLayoutManager(layout1);
        }
    }

    /**
     * Returns -1 both when the manager reports no visible item and when the call throws.
     */
    public int getLastVisibleIndex()
    {
        try
        {
            return linearLayoutManager.findLastVisibleItemPosition();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return -1;
    }

    public int getFirstVisibleIndex()
    {
        try
        {
            return linearLayoutManager.findFirstVisibleItemPosition();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return -1;
    }

    /**
     * When no view is laid out at the found position, the dereference throws and 0 is returned
     * after logging, as in the other offset getters.
     */
    public int getLeftOffsetForFirstVisible()
    {
        try
        {
            int index = linearLayoutManager.findFirstVisibleItemPosition();
            View v2 = linearLayoutManager.findViewByPosition(index);
            return v2.getLeft();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return 0;
    }

    public int getTopOffsetForFirstVisible()
    {
        try
        {

            int index = linearLayoutManager.findFirstVisibleItemPosition();
            View v2 = linearLayoutManager.findViewByPosition(index);
            return v2.getTop();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return 0;
    }

    public int getRightOffsetForFirstVisible()
    {
        try
        {

            int index = linearLayoutManager.findFirstVisibleItemPosition();
            View v2 = linearLayoutManager.findViewByPosition(index);
            return v2.getRight();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return 0;
    }

    public int getTopOffsetForLastVisible()
    {
        try
        {

            int index = linearLayoutManager.findLastVisibleItemPosition();
            View v2 = linearLayoutManager.findViewByPosition(index);
            return v2.getTop();
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return 0;
    }

    /**
     * Makes the focus blocking in setAdapter happen only once per instance.
     */
    boolean isFirstSetAdapter = true;
    /**
     * Pending spinner state waiting to be applied, or null when nothing is queued. isRefreshing
     * reports this value while it is set.
     */
    private Boolean postedRefreshing = null;

    /**
     * Applies the pending spinner state through the base class, so the override's delay is not
     * applied again, then clears the pending value.
     */
    private Runnable runnableIsRefreshing = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (postedRefreshing != null)
                    UIArrayRecycle.super.setRefreshing(postedRefreshing);
            } catch (Exception e)
            {

            }
            postedRefreshing = null;
        }
    };

    /**
     * Replaces any queued change, so only the latest posted value is applied once its delay has
     * elapsed.
     */
    public void postIsRefreshing(final boolean isRefreshing, int delay)
    {
        removeCallbacks(runnableIsRefreshing);
        postedRefreshing = isRefreshing;
        postDelayed(runnableIsRefreshing, delay);
    }

    /**
     * Showing is immediate and cancels a queued hide, while hiding waits 500 ms. For example,
     * false followed by true within 500 ms never hides the spinner.
     */
    @Override
    public void setRefreshing(boolean isRefreshing)
    {
        if (isRefreshing)
        {
            removeCallbacks(runnableIsRefreshing);
            postedRefreshing = null;
            super.setRefreshing(true);
        } else
        {
            postIsRefreshing(false, 500);
        }
    }

    @Override
    public boolean isRefreshing()
    {
        return postedRefreshing != null ? postedRefreshing : super.isRefreshing();
    }

    public void setTouched(boolean isTouched)
    {
        this.isTouched = isTouched;
    }

    public void stopScroll()
    {
        recyclerView.stopScroll();
    }

    public void setScrollAfterResize(boolean scrollAfterResize)
    {
        this.scrollAfterResize = scrollAfterResize;
    }

    public void setOnAdapterSet(AdapterSetListener onAdapterSet)
    {
        this.onAdapterSet = onAdapterSet;
    }

    public void setOnAfterAdapterSet(AdapterSetListener onAfterAdapterSet)
    {
        this.onAfterAdapterSet = onAfterAdapterSet;
    }

    /**
     * Animated scrolls use 10 ms per inch, and non-animated ones use minScrollDuration, the
     * instant-jump marker.
     */
    private float getDefaultScrollSpeed(boolean useAnimation)
    {
        return useAnimation ? 10f : minScrollDuration;
    }

    public void setOnItemLongClickDebug(ItemClickListener onItemLongClickDebug)
    {
        this.onItemLongClickDebug = onItemLongClickDebug;
    }

    /**
     * Scrolls to the end only when the last visible position plus 1 plus the allowed distance
     * reaches the item count. For example, with 50 items and a distance of 3, a last visible
     * position of 46 scrolls and 45 does not.
     */
    public void scrollToBottomIfNeed(boolean useAnimation, int maxDistancePositionToBottom)
    {
        boolean needScrollToBottom = false;
        try
        {
            int indexLast = getLinearLayoutManager().findLastVisibleItemPosition();
            indexLast++;
            indexLast += maxDistancePositionToBottom;
            if (indexLast >= adapter.getItemCount())
            {
                needScrollToBottom = true;
            }
        } catch (Exception e)
        {
            Logger.send(e);
        }
        if (needScrollToBottom)
        {
            scrollToBottomWithDuration(useAnimation ? 100f : minScrollDuration);
        }
    }

    public void scrollToBottom(boolean useAnimation)
    {
        scrollToBottomWithDuration(getDefaultScrollSpeed(useAnimation));
    }

    /**
     * Targets the last displayed position with zero offset; an empty list fails the range check
     * and nothing happens.
     */
    public void scrollToBottomWithDuration(float duration)
    {
        scrollToPositionWithOffsetAndDuration(adapter.getItemCount() - 1, 0, duration);
    }

    public void scrollToTop(boolean useAnimation)
    {
        scrollToTopWithDuration(getDefaultScrollSpeed(useAnimation));
    }

    public void scrollToTopWithDuration(float duration)
    {
        scrollToPositionWithOffsetAndDuration(0, 0, duration);
    }

    public void scrollToPositionWithOffsetAndDuration(int index, int offset, float time)
    {
        scrollToPositionWithOffsetAndDuration(index, offset, time, false);
    }

    /**
     * The time is in milliseconds per inch, divided by screen dpi to get speed per pixel. Nothing
     * happens when the index is out of range or a finger is down. An exception retries once on the
     * next frame.
     */
    protected void scrollToPositionWithOffsetAndDuration(final int index, final int offset, final float time,final boolean isInLastException)
    {
        try
        {
            if (index >= 0 && adapter.getItemCount() > index && !isTouched)
            {
                float duration = time;
                // Times just above 1 up to about 10, such as the default 10, are raised for short
                // hops. With visible positions 10 to 15 and target 18, the distance is 3, below
                // the 6 visible, so the time becomes 60.
                if (time < 10.1f && time > 1f)
                {
                    int visiable = getFirstVisibleIndex();
                    int visibleLast = getLastVisibleIndex();
                    int visibleCount = (visibleLast - visiable) + 1;
                    int difference = Math.min(Math.abs(visiable - index), Math.abs(visibleLast - index));
                    if ((index >= visiable && index <= visibleLast) || difference < visibleCount)
                    {
                        duration = Math.max(duration, visibleCount > 5 ? 60F : 40);
                    }
                } else if (Math.abs(time - minScrollDuration) <= 0.001f)
                {
                    // A time equal to minScrollDuration jumps straight to the position with its
                    // offset, without animating.
                    linearLayoutManager.scrollToPositionWithOffset(index, offset);

                    return;
                }
                // Final per-inch time, captured for the anonymous scroller.
                final float durationPerDpi = duration;

                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext())
                {


                    // Puts the target's start at the box start plus offset, whatever snap
                    // preference the scroller asks for.
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
                    {
                        return (boxStart - viewStart) + offset;

                    }

                    @Override
                    public int calculateDyToMakeVisible(View view, int snapPreference)
                    {
                        return super.calculateDyToMakeVisible(view, snapPreference);
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                    {
                        float realSpeed = durationPerDpi;
                        return realSpeed / displayMetrics.densityDpi;

                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition)
                    {
                        return linearLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                smoothScroller.setTargetPosition(index);
                // Any running scroll is stopped first so the new smooth scroll starts from rest.
                recyclerView.stopScroll();
                linearLayoutManager.startSmoothScroll(smoothScroller);
            }
        } catch (Exception e)
        {
            // Retries only once: the posted call passes true, so a second failure is dropped.
            if (!isInLastException)
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollToPositionWithOffsetAndDuration(index, offset, time, true);
                    }
                });
        }

    }

    public void scrollToPositionWithOffset(int index, int offset, boolean useAnimation)
    {
        scrollToPositionWithOffsetAndDuration(index, offset, getDefaultScrollSpeed(useAnimation));
    }

    /**
     * Position refers to the displayed list, which is what GridLayoutManager asks about.
     */
    public int getSpanSizeByPosition(int position)
    {

        Object object = adapter.filteritems.get(position);
        return getSpanSizeByData(object);

    }

    /**
     * Header items span the full row and ColumnCounted items take their own count. Everything else
     * takes one column, and every item takes one when the layout is not a grid.
     */
    public int getSpanSizeByData(Object object)
    {
        if (!(linearLayoutManager instanceof GridLayoutManager))
        {
            return 1;
        }
        if (object instanceof IListRequest.HeaderAware && (( IListRequest.HeaderAware) object).isHeader())
        {
            return (( GridLayoutManager) linearLayoutManager).getSpanCount();
        } else if (object instanceof IListRequest.ColumnCounted)
        {
            return (( IListRequest.ColumnCounted) object).getColumnCount();
        }
        return 1;
    }

    public int getPositionByView(View view)
    {
        try
        {
            Object object = view.getTag(ItemAdapter.DATA);
            return adapter.filteritems.indexOf(object);
        } catch (Exception e)
        {
            Logger.send(e);
        }
        return -1;
    }

    public int getSpanSizeForObject(Object object)
    {
        if (!(linearLayoutManager instanceof GridLayoutManager))
        {
            return 1;
        }
        if (object instanceof IListRequest.HeaderAware && (( IListRequest.HeaderAware) object).isHeader())
        {
            return (( GridLayoutManager) linearLayoutManager).getSpanCount();
        } else if (object instanceof IListRequest.ColumnCounted)
        {
            return (( IListRequest.ColumnCounted) object).getColumnCount();
        }
        return 1;
    }

    public LinearLayoutManager getLinearLayoutManager()
    {
        return linearLayoutManager;
    }

    public int getPosition(View child)
    {
        return linearLayoutManager.getPosition(child);
    }

    /**
     * Supplied by setDragListener. It decides which items may be dragged and swapped, how many
     * items move together, and what happens when a drag ends.
     */
    public interface DragOperation
    {
        public boolean canStart(Object obj);

        public boolean canSwap(Object object, Object object2);

        public int getAnchor(Object object, List list);

        public void onOperation(DragEvent dragEvent);
    }

    /**
     * Delivered when a drag ends. It holds the dragged item, the list before and after the drag,
     * and the item's source indexes at the start and end.
     */
    public class DragEvent
    {
        public Object data;
        public List oldList, newList;
        public int startIndex, endIndex;

        public DragEvent(Object data, List oldList, List newList, int startIndex, int endIndex)
        {
            this.data = data;
            this.oldList = oldList;
            this.newList = newList;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    /**
     * Non-null only while a drag has moved items; it locks setAdapter, setAdapterHard, refresh,
     * setFilter and changeAdapter.
     */
    List startAdapterForDrag = null;
    private DragOperation dragOperation = null;

    private boolean canDrag(Object obj)
    {

        return dragOperation != null && dragOperation.canStart(obj);
    }

    private boolean canSwap(Object object, Object object2)
    {
        return dragOperation != null && dragOperation.canSwap(object, object2);
    }

    /**
     * Without a drag listener, a single item moves.
     */
    private int getAnchor(Object object, List list)
    {
        if (dragOperation != null)
            return dragOperation.getAnchor(object, list);
        return 1;
    }

    public boolean isNeedToScrollAfterChangeSrc = true;

    /**
     * After a filter change, jumps instantly to the list start, or to the end for bottom-to-top
     * lists, but only when the list is not already scrolling.
     */
    protected void scrollListAfterChangeSrc()
    {
        boolean isNeedToScroll = isNeedToScrollAfterChangeSrc && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        if (isNeedToScroll)
        {
            if (isTopToBottomList)
            {
                scrollToTop(false);
            } else
            {
                scrollToBottom(false);
            }

        }
    }

    /**
     * Ignored during a drag. Otherwise it stores the filter and re-diffs the full source list with
     * it.
     */
    public void setFilter(ItemFilter filter)
    {
        if (startAdapterForDrag != null)
        {
            return;
        }
        this.filter = filter;
        if (adapter != null)
        {
            adapter.setData(adapter.items, filter, null);
            scrollListAfterChangeSrc();
        }
    }

    public ItemFilter getFilter()
    {
        return filter;
    }

    /**
     * Any two draggable items may swap and each move carries one item.
     */
    public void setDragListener(Function1<Object, Boolean> filter, Function1<DragEvent, Unit> event)
    {
        dragOperation = new DragOperation()
        {
            @Override
            public boolean canSwap(Object object, Object object2)
            {
                return true;
            }

            @Override
            public void onOperation(DragEvent dragEvent)
            {
                event.invoke(dragEvent);
            }

            @Override
            public int getAnchor(Object object, List list)
            {
                return 1;
            }

            @Override
            public boolean canStart(Object obj)
            {
                return filter.invoke(obj);
            }
        };
    }

    /**
     * Same as the simpler variant, but the caller decides which pairs may swap.
     */
    public void setDragListener(Function1<Object, Boolean> filter, Function2<Object, Object, Boolean> canSwap,
            Function1<DragEvent, Unit> event)
    {
        dragOperation = new DragOperation()
        {
            @Override
            public boolean canSwap(Object object, Object object2)
            {
                return canSwap.invoke(object, object2);
            }

            @Override
            public void onOperation(DragEvent dragEvent)
            {
                event.invoke(dragEvent);
            }

            @Override
            public int getAnchor(Object object, List list)
            {
                return 1;
            }

            @Override
            public boolean canStart(Object obj)
            {
                return filter.invoke(obj);
            }
        };
    }

    /**
     * Full form, where the caller also sets how many items move together with the dragged one.
     */
    public void setDragListener(Function1<Object, Boolean> filter, Function2<Object, Object, Boolean> canSwap,
            Function2<Object, List, Integer> getAnchor,
            Function1<DragEvent, Unit> event)
    {
        dragOperation = new DragOperation()
        {
            @Override
            public boolean canSwap(Object object, Object object2)
            {
                return canSwap.invoke(object, object2);
            }

            @Override
            public void onOperation(DragEvent dragEvent)
            {
                event.invoke(dragEvent);
            }

            @Override
            public int getAnchor(Object object, List list)
            {
                return ( int ) getAnchor.invoke(object, list);
            }


            @Override
            public boolean canStart(Object obj)
            {
                return filter.invoke(obj);
            }
        };
    }
}
