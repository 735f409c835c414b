/*
 * Shows sticker collections as a strip of tiles along the top, with a grid below holding the
 * selected collection's stickers. On attach the panel loads the list from the request's cache, or
 * an empty list, selects the current index and sends the request. When the request's OK event
 * arrives it reloads the list from the cache and selects again. Tile taps go through the shared
 * callback: a collection tile selects that collection, and the extra trailing shop tile passes
 * null, which raises a content-url event. A sticker tap lowers the collection's positive publish
 * limit, broadcasts EventUpdateStickers so the tile badges redraw, and raises a click-sticker
 * event.
 */
package com.session.core.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.session.core.Events;
import com.session.core.api.RequestStickerCollections;
import com.session.core.data.DataResultStickerCollections;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.VibratorHelper;
import com.garraria.DrawableUtils;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ImageLoader;
import com.garraria.image.ImageQualitySettings;
import com.garraria.image.ImageUrlKt;
import com.garraria.shorts.LPR;
import com.garraria.updater.Request;

import java.util.ArrayList;

public class UIPanelStickers extends EventsUtils.BindedRelativeLayout {
    /**
     * Raised by a sticker tap after it lowers a publish limit; handle() answers it by rebinding
     * the tile strip.
     */
    public static final Integer EventUpdateStickers = EventsUtils.Id("UIPanelStickersEventUpdateStickers");

    MyRecycleView recyclerCollections;
    RecyclerView recyclerStickers;
    /**
     * Assigned in onAttachedToWindow and replaced on each OK event; it is null until then, so
     * selectCollection and setOnlySmiles need the view attached first. The same instance is handed
     * to the Adapter so positions match.
     */
    ArrayList<DataResultStickerCollections.DataStickerCollection> list;

    Adapter adapter;
    AdapterSticker adapterSticker;

    /**
     * -1 means nothing is selected; selectCollection turns -1 into 0 as soon as the list has any
     * entry.
     */
    int current = -1;//по дефолту первый

    public UIPanelStickers(Context context) {
        super(context);

        recyclerCollections = new MyRecycleView(context);
        addView(recyclerCollections, LPR.create(RealSizes.d60).get());
        recyclerCollections.setBackgroundColor(0xFF613BFE);

        recyclerStickers = new RecyclerView(context);
        recyclerStickers.setLayoutManager(new GridLayoutManager(context, 4));
        addView(recyclerStickers, LPR.create().marginTop(RealSizes.d60).get());

        // The strip adapter is set on the strip only in onAttachedToWindow; adapterSticker is
        // replaced on every selection.
        adapter = new Adapter();
        adapterSticker = new AdapterSticker();
    }

    public interface ICallback {
        void setCurrent(DataResultStickerCollections.DataStickerCollection col);
    }

    /**
     * Shop tiles bind with a null collection, so null here means the shop tile was tapped;
     * otherwise the collection's position in list becomes the selection.
     */
    ICallback callback = new ICallback() {
        @Override
        public void setCurrent(DataResultStickerCollections.DataStickerCollection col) {
            if (col == null) {
                EventsUtils.Event(Events.INSTANCE.getToContentUrl(), "/shop/5");
            } else {
                UIPanelStickers.this.selectCollection(list.indexOf(col));
            }
        }
    };

    /**
     * Clamps id to the list, then rebuilds the grid. With 3 collections, id 5 gives 0, id -1 gives
     * 0 and id 2 stays 2; with an empty list any id gives -1.
     */
    private void selectCollection(int id) {
        if (id == -1 && list.size() > 0)
            id = 0;

        if (list.size() > id) {
            this.current = id;
        } else {
            this.current = list.size() > 0 ? 0 : -1;
        }

        // A fresh AdapterSticker is made on every call, so the grid never rebinds the previous
        // collection's adapter.
        if (this.current != -1) {
            adapterSticker = new AdapterSticker();
            // A null type is checked first so equals is not called on null; "smile" collections
            // use 6 columns, every other collection uses 4.
            if (list.get(this.current).type != null && list.get(this.current).type.equals("smile")) {
                recyclerStickers.setLayoutManager(new GridLayoutManager(getContext(), 6));
            } else {
                recyclerStickers.setLayoutManager(new GridLayoutManager(getContext(), 4));
            }
            adapterSticker.setData(list.get(this.current).stickers, list.get(this.current));
        } else {
            // With nothing selected the grid gets an empty adapter, which shows no cells.
            adapterSticker = new AdapterSticker();
        }
        recyclerStickers.setAdapter(adapterSticker);
        // Rebinding the strip with the new index moves the highlight; Adapter.setData calls
        // notifyDataSetChanged.
        adapter.setData(list, callback, current);
    }

    /**
     * Source of the cached collections and of Send() for this panel.
     */
    protected Request<DataResultStickerCollections> getRequest() {
        return RequestStickerCollections.INSTANCE;
    }

    @Override
    public void handle(Integer id, Object data) {
        // The response is read back from the request's cache, and the earlier index is kept if it
        // is still in range.
        if (id.equals(RequestStickerCollections.INSTANCE.EVENT_OK)) {
            list = getRequest().getCacheData().collections;
            selectCollection(current);
        } else if (EventUpdateStickers.equals(id)) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Cached data lets the panel show collections at once; Send() is still called on every
        // attach to refresh them.
        if (RequestStickerCollections.INSTANCE.hasCache()) {
            list = getRequest().getCacheData().collections;
        } else {
            list = new ArrayList<>();
        }
        selectCollection(current);
        // The strip adapter is attached after selectCollection has filled it with the list and the
        // selection.
        recyclerCollections.setAdapter(adapter);
        getRequest().Send();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        UIItem view;

        public Holder(UIItem view) {
            super(view);
            this.view = view;
        }

        public void setData(DataResultStickerCollections.DataStickerCollection data, ICallback callback, boolean current) {
            this.view.setData(data, callback, current);
        }

        public void setShop(ICallback callback) {
            this.view.setShop(callback);
        }
    }

    /**
     * A tile of exactly d60 by d60 whatever the parent asks, with a d30 icon in the center and a
     * round count badge at the top right.
     */
    public static class UIItem extends RippleContainer implements EventsUtils.EventHandler {
        TextView text;
        DataResultStickerCollections.DataStickerCollection collection;
        FitResourceImageLayout image;
        ICallback callback;

        public UIItem(Context context) {
            super(context);
            image = new FitResourceImageLayout(context);
            addView(image, LPR.create(RealSizes.d30, RealSizes.d30).center().get());

            text = new TextView(context);
            text.setPadding(RealSizes.d2, RealSizes.d2, RealSizes.d2, RealSizes.d2);
            text.setGravity(Gravity.CENTER);
            text.setMinimumWidth(RealSizes.d20);
            addView(text, LPR.create(LPR.WRAP,
                    RealSizes.d20).right().margins(0, RealSizes.d8, RealSizes.d8)
                    .get());

            Paints.SetText(text,
                    "OpenSans-SemiBold.ttf",
                    12,
                    0xFF8B59C7);

            // View.setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                text.setBackground(DrawableUtils.Round(0xFF37F2DA, RealSizes.d10));
            else
                text.setBackgroundDrawable(DrawableUtils.Round(0xFF37F2DA, RealSizes.d10));

            getBackgroundDrawer().setHighlightColor(null);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // collection is null for the shop tile, which the callback treats as opening
                    // the shop.
                    UIItem.this.callback.setCurrent(UIItem.this.collection);
                    VibratorHelper.INSTANCE.vibrate(30);
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            EventsUtils.Bind(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EventsUtils.Unbind(this);
        }

        @Override
        public void handle(Integer id, Object data) {

        }

        @Override
        protected void onMeasure(int width, int height) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY)
            );
        }

        public void setData(DataResultStickerCollections.DataStickerCollection col, ICallback callback, boolean current) {
            this.collection = col;
            this.callback = callback;

            // Holders are recycled, so every bind sets the fill explicitly: faint dark for the
            // current tile, none for the rest.
            setBackgroundColor(current ? 0x11000000 : 0);

            // The icon URL comes from the request's cached data, keyed by the collection type.
            String url = RequestStickerCollections.INSTANCE.getCacheData().getCollectionUrl(col.type);
            ImageLoader.Load(image, url);

            // The badge shows only a positive limit; null or 0 makes it INVISIBLE, which keeps its
            // layout space.
            if (col.publish_limit_left != null && col.publish_limit_left > 0) {
                text.setVisibility(VISIBLE);
                text.setText("" + col.publish_limit_left);
            } else {
                text.setVisibility(INVISIBLE);
            }

        }

        /**
         * Clears collection so a tap on this tile reaches the callback as null.
         */
        public void setShop(ICallback callback) {
            this.collection = null;
            this.callback = callback;
            setBackgroundColor(0);

            image.setResource("stickers_shop_png", false);
            text.setVisibility(INVISIBLE);
        }
    }

    public static class Adapter extends RecyclerView.Adapter<Holder> {
        ArrayList<DataResultStickerCollections.DataStickerCollection> list = new ArrayList<>();
        ICallback callback;
        int current;

        public int getItemCount() {
            // One extra slot for the shop tile: with 3 collections, positions 0 to 2 are
            // collections and position 3 is the shop.
            return list.size() + 1;
        }

        public void setCurrent(int i) {
            this.current = i;
        }

        public void setData(ArrayList<DataResultStickerCollections.DataStickerCollection> list, ICallback callback, int current) {
            this.list = list;
            this.current = current;
            this.callback = callback;
            notifyDataSetChanged();
        }

        public void onBindViewHolder(Holder holder, int position) {
            if (position < getItemCount() - 1) {
                // current is compared with the position, so a current of -1 highlights no tile.
                holder.setData(list.get(position), callback, current == position);
            } else {
                holder.setShop(callback);
            }
        }

        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            UIItem view = new UIItem(parent.getContext());
            return new Holder(view);
        }
    }

    /**
     * false shows the strip, restores the grid margin, and selects nothing. true hides the strip,
     * lets the grid fill the panel, and selects the first collection of type "smile" if one
     * exists.
     */
    public void setOnlySmiles(boolean b) {
        if (b == false) {
            recyclerCollections.setVisibility(View.VISIBLE);
            recyclerStickers.setLayoutParams(LPR.create().marginTop(RealSizes.d60).get());
        } else {
            recyclerCollections.setVisibility(View.INVISIBLE);
            // The grid's top margin is removed so it covers the area the hidden strip used.
            recyclerStickers.setLayoutParams(LPR.create().get());

            // The loop stops at the first "smile" collection; if there is none, the selection and
            // grid stay as they were.
            for (DataResultStickerCollections.DataStickerCollection collection : list) {
                if ("smile".equals(collection.type)) {
                    selectCollection(list.indexOf(collection));
                    break;
                }
            }
        }
    }

    public static class HolderSticker extends RecyclerView.ViewHolder {
        UIItemSticker view;

        public HolderSticker(UIItemSticker view) {
            super(view);
            this.view = view;
        }

        public void setData(DataResultStickerCollections.DataSticker data, DataResultStickerCollections.DataStickerCollection col) {
            this.view.setData(data, col);
        }
    }

    /**
     * A square sticker cell: onMeasure reuses the width's size as an exact height, so a grid
     * column 90 pixels wide gives a 90 by 90 cell.
     */
    public static class UIItemSticker extends RippleContainer implements EventsUtils.EventHandler {
        FitImageLayout image;
        DataResultStickerCollections.DataStickerCollection collection;
        DataResultStickerCollections.DataSticker sticker;

        public UIItemSticker(Context context) {
            super(context);
            image = new FitImageLayout(context);
            this.image.is_clear_on_detach = false;
            this.image.setOpaque(false);
            addView(image, LPR.create().margin(RealSizes.d7).get());

            setOnClickListener(new OnDelayedClick() {
                @Override
                public void onDelayClick() {
                    // Only a non-null, positive limit is lowered, by one, on the shared collection
                    // object that the strip tile also binds. The sticker event below is raised
                    // even when the limit is 0 or null.
                    if (UIItemSticker.this.collection.publish_limit_left != null) {
                        if (UIItemSticker.this.collection.publish_limit_left > 0) {
                            UIItemSticker.this.collection.publish_limit_left = UIItemSticker.this.collection.publish_limit_left - 1;
                            EventsUtils.Event(UIPanelStickers.EventUpdateStickers);
                        }
                    }
                    // The sticker text is built by the request from both the collection and the
                    // sticker, and then sent with the click-sticker event.
                    String text = RequestStickerCollections.INSTANCE.createStickerText(UIItemSticker.this.collection, UIItemSticker.this.sticker);
                    EventsUtils.Event(Events.INSTANCE.getEventClickSticker(), text);
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            EventsUtils.Bind(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EventsUtils.Unbind(this);
        }

        @Override
        public void handle(Integer id, Object data) {

        }

        @Override
        protected void onMeasure(int width, int height) {
            super.onMeasure(
                    width,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY)
            );
        }

        public void setData(DataResultStickerCollections.DataSticker data, DataResultStickerCollections.DataStickerCollection col) {
            this.sticker = data;
            this.collection = col;
            // The large image URL is looked up by collection type and sticker id, then wrapped
            // with the sticker quality preset before loading.
            String url = RequestStickerCollections.INSTANCE.getCacheData().
                    geBigUrl(col.type, data.id);

            ImageLoader.Load(image, ImageUrlKt.createImageUrl(url, ImageQualitySettings.Companion.getSTICKER_IMAGE_NCA_PRESET())
            );
        }
    }

    /**
     * setData keeps the given list reference, here the selected collection's own sticker list, and
     * passes that collection to every cell.
     */
    public static class AdapterSticker extends RecyclerView.Adapter<HolderSticker> {
        ArrayList<DataResultStickerCollections.DataSticker> list = new ArrayList<>();
        DataResultStickerCollections.DataStickerCollection current;

        public int getItemCount() {
            return list.size();
        }

        public void setData(ArrayList<DataResultStickerCollections.DataSticker> list, DataResultStickerCollections.DataStickerCollection current) {
            this.list = list;
            this.current = current;
            notifyDataSetChanged();
        }

        public void onBindViewHolder(HolderSticker holder, int position) {
            holder.setData(list.get(position), current);
        }

        public HolderSticker onCreateViewHolder(ViewGroup parent, int viewType) {
            UIItemSticker view = new UIItemSticker(parent.getContext());
            return new HolderSticker(view);
        }
    }
}
