/*
 * Builds the rows of a navigation drawer list from the current AppSettings values and renders them
 * through the standard BaseAdapter contract. populateItems fills a flat list of Item objects in
 * display order. Header, two-line, checkbox and single-line rows each inflate their own layout and
 * fill it through a shared ViewHolder kept in the row view's tag. The list reflects settings only
 * as of the last build, so AppSettings has to change before refresh is called to rebuild and
 * redraw. Each kind of row reports a view type from 0 to 3, which lets ListView hand back a
 * recycled view with the matching layout.
 */
package com.lantevo.finder.director;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lantevo.finder.director.v3.AppSettings;

import java.util.ArrayList;

/**
 * Custom drawer items.
 *
 */
public class DrawerAdapter extends BaseAdapter {

  /**
   * Used both to resolve string resources while populating and to obtain a LayoutInflater in
   * getView.
   */
  private final Context context;
  /**
   * Rows in display order, so the index here is the list position; optional rows that are left out
   * shift the positions of every row after them.
   */
  private final ArrayList<Item> items;

  /**
   * Items are built at once, so the adapter holds a snapshot of AppSettings taken at construction.
   */
  public DrawerAdapter(Context context) {
    this.items = new ArrayList<>();
    this.context = context;
    populateItems();
  }

  // Adds all items to adapter.
  private void populateItems() {
    // Info.
    items.add(new TwoLineItem(
        1L,
        R.string.drawer_fix_dish,
        R.string.drawer_use_long_tap,
        context));
    // General.
    items.add(new HeaderItem(
        0L,
        R.string.drawer_general,
        context));
    // The subtitle text and the checkbox state follow the same flag, e.g. false gives the
    // R.string.disabled text and an unchecked box.
    boolean isGPSActive = AppSettings.getInstance().isGpsEnabled();
    items.add(new CheckItem(
        2L,
        R.string.drawer_gps,
        isGPSActive ? R.string.enabled : R.string.disabled,
        isGPSActive,
        context));
    // Compass target.
    items.add(new HeaderItem(
        0L,
        R.string.drawer_target,
        context));
    // alignMode is used directly as an index into drawer_align_modes, so it must be a valid
    // position in that array.
    int alignMode = AppSettings.getInstance().getAlignMode();
    String[] alignModes = context.getResources().getStringArray(R.array.drawer_align_modes);
    items.add(new TwoLineItem(
        3L,
        R.string.drawer_align_mode,
        alignModes[alignMode],
        context));
    // Only modes 0 and 1 add a detail row (ids 4 and 5); any other mode adds none, and the rows
    // below move up by one position.
    if (alignMode == 0) {
      items.add(new TwoLineItem(
          4L,
          alignModes[0],
          AppSettings.getInstance().getSatName()));
    } else if (alignMode == 1) {
      // Formatted with two decimals and a degree sign in the default locale, e.g. 123.456 becomes
      // "123.46°".
      items.add(new TwoLineItem(
          5L,
          alignModes[1],
          String.format("%.2f°", AppSettings.getInstance().getDirection())));
    }
    // Map.
    items.add(new HeaderItem(
        0L,
        R.string.drawer_map,
        context));
    int mapType = AppSettings.getInstance().getMapType();
    // Stored map type to its position in drawer_map_types.
    switch (mapType) {
      case 1:
        mapType = 0;
        break;
      case 2:
        mapType = 1;
        break;
      case 3:
        mapType = 2;
        break;
      case 4:
        mapType = 3;
        break;
      // Any other stored value is used as the array index unchanged.
      default:
        break;
    }
    String[] mapTypes = context.getResources().getStringArray(R.array.drawer_map_types);
    items.add(new TwoLineItem(
        6L,
        R.string.drawer_map_type,
        mapTypes[mapType],
        context));
    boolean isEnabledRotation = AppSettings.getInstance().isBearing();
    items.add(new CheckItem(
        7L,
        R.string.drawer_rotation,
        isEnabledRotation ? R.string.enabled : R.string.disabled,
        isEnabledRotation,
        context));
    // The coordinate and length format values index their string arrays directly, with no
    // remapping as done for the map type.
    int coordType = AppSettings.getInstance().getCoordFormat();
    String[] coordFormats = context.getResources().getStringArray(R.array.drawer_coord_formats);
    items.add(new TwoLineItem(
        9L,
        R.string.drawer_coord_format,
        coordFormats[coordType],
        context));
    int lengthType = AppSettings.getInstance().getLengthFormat();
    String[] lengthFormats = context.getResources().getStringArray(R.array.drawer_length_formats);
    items.add(new TwoLineItem(
        10L,
        R.string.drawer_length_format,
        lengthFormats[lengthType],
        context));
    // Extra.
    items.add(new HeaderItem(
        0L,
        R.string.drawer_extra,
        context));
    // The buy row appears only when not ad-free; ids 12 to 14 stay fixed, but their rows sit one
    // position higher when it is absent.
    if (!AppSettings.getInstance().isAdFree()) {
      items.add(new SingleLineItem(
          11L,
          R.string.drawer_buy,
          context));
    }
    items.add(new SingleLineItem(
        12L,
        R.string.drawer_rate,
        context));
    items.add(new SingleLineItem(
        13L,
        R.string.drawer_help,
        context));
    items.add(new SingleLineItem(
        14L,
        R.string.drawer_developer,
        context));
  }

  // Basic drawer item.
  abstract class Item {
    /**
     * This is always true for the base class. HeaderItem overrides isEnabled so that headers
     * cannot be selected.
     */
    final boolean enabled = true;
    /**
     * Returned by getItemId; every header uses 0, while the other rows get distinct ids.
     */
    long itemId;
    String title;
    /**
     * Holder of the most recently bound view; each bindView call overwrites it.
     */
    ViewHolder holder;

    /**
     * Must be 0 to 3, below getViewTypeCount, and each value must map to one layout, since
     * recycled views are matched by this number.
     */
    public abstract int getViewType();

    /**
     * Reuses convertView when given and takes its ViewHolder from the tag; ListView passes only
     * views of the same view type, so the tag holds a holder built for this layout.
     */
    public abstract View bindView(View convertView, LayoutInflater inflater, ViewGroup parent);

    long getId() {
      return itemId;
    }

    boolean isEnabled() {
      return enabled;
    }

    String getTitle() {
      return title;
    }

    /**
     * Caches the child views of one inflated row so recycling skips repeated findViewById; fields
     * a layout lacks stay null.
     */
    class ViewHolder {
      View rowView;
      TextView titleView;
      TextView subtitleView;
      CheckBox checkBox;

      void setRowView(View view) {
        rowView = view;
      }

      void setTitleView(View view) {
        titleView = (TextView) view;
      }

      void setSubtitleView(View view) {
        subtitleView = (TextView) view;
      }

      void setCheckBox(View view) {
        checkBox = (CheckBox) view;
      }

      /**
       * Chooses what to fill by view type: 1 sets the subtitle, 2 sets the subtitle and the
       * checkbox, and 0 and 3 set only the title. The casts require any subclass returning 1 or 2
       * to be a TwoLineItem or CheckItem.
       */
      void bind(Item item) {
        titleView.setText(item.getTitle());
        switch (item.getViewType()) {
          case 1:
            TwoLineItem twoLineItem = (TwoLineItem) item;
            subtitleView.setText(twoLineItem.getSubtitle());
            break;
          case 2:
            CheckItem checkItem = (CheckItem) item;
            subtitleView.setText(checkItem.getSubtitle());
            checkBox.setChecked(checkItem.isChecked());
            break;
          default:
            break;
        }
      }

    }
  }

  // Item with header.
  class HeaderItem extends Item {

    HeaderItem(long itemId, int titleId, Context context) {
      this(itemId, context.getString(titleId));
    }

    HeaderItem(long itemId, String title) {
      this.itemId = itemId;
      this.title = title;
    }

    @Override
    public int getViewType() {
      return 0;
    }

    @Override
    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent) {
      // Reset before the branch so the holder bound below always comes from this call, either
      // newly created or taken from the recycled view's tag.
      holder = null;
      View view;
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.drawer_item_header, parent, false);
        holder.setRowView(view);
        holder.setTitleView(view.findViewById(android.R.id.text1));
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      holder.bind(this);
      return view;
    }

    /**
     * Headers report disabled, so the list does not treat them as selectable rows.
     */
    @Override
    boolean isEnabled() {
      return false;
    }

    /**
     * Uppercased in the default locale each time it is bound; the stored title keeps its case.
     */
    @Override
    String getTitle() {
      return title.toUpperCase();
    }
  }

  // Item with checkbox.
  class CheckItem extends TwoLineItem {
    /**
     * Fixed at construction; a changed setting shows only after refresh rebuilds the item.
     */
    final boolean checked;

    CheckItem(long itemId, int titleId, int valueId, boolean checked, Context context) {
      this(itemId, context.getString(titleId), context.getString(valueId), checked);
    }

    CheckItem(long itemId, String title, String value, boolean checked) {
      super(itemId, title, value);
      this.checked = checked;
    }

    /**
     * Overrides the type 1 inherited from TwoLineItem, so the checkbox layout is used and bind
     * also sets the checkbox.
     */
    @Override
    public int getViewType() {
      return 2;
    }

    @Override
    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent) {
      holder = null;
      View view;
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.drawer_item_checkbox, parent, false);
        holder.setRowView(view);
        holder.setTitleView(view.findViewById(android.R.id.text1));
        holder.setSubtitleView(view.findViewById(android.R.id.text2));
        holder.setCheckBox(view.findViewById(android.R.id.checkbox));
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      holder.bind(this);
      return view;
    }

    boolean isChecked() {
      return checked;
    }
  }

  // Item with 2 text.
  class TwoLineItem extends Item {
    final String subtitle;

    TwoLineItem(long itemId, int titleId, int subtitleId, Context context) {
      this(itemId, context.getString(titleId), context.getString(subtitleId));
    }

    TwoLineItem(long itemId, int titleId, String subtitle, Context context) {
      this(itemId, context.getString(titleId), subtitle);
    }

    TwoLineItem(long itemId, String title, String subtitle) {
      this.itemId = itemId;
      this.title = title;
      this.subtitle = subtitle;
    }

    @Override
    public int getViewType() {
      return 1;
    }

    @Override
    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent) {
      holder = null;
      View view;
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.drawer_item_two_line, parent, false);
        holder.setRowView(view);
        holder.setTitleView(view.findViewById(android.R.id.text1));
        holder.setSubtitleView(view.findViewById(android.R.id.text2));
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      holder.bind(this);
      return view;
    }

    String getSubtitle() {
      return subtitle;
    }
  }

  // Item with single text.
  class SingleLineItem extends Item {

    SingleLineItem(long itemId, int titleId, Context context) {
      this(itemId, context.getString(titleId));
    }

    SingleLineItem(long itemId, String title) {
      this.itemId = itemId;
      this.title = title;
    }

    @Override
    public int getViewType() {
      return 3;
    }

    @Override
    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent) {
      holder = null;
      View view;
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.drawer_item_single_line, parent, false);
        holder.setRowView(view);
        holder.setTitleView(view.findViewById(android.R.id.text1));
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      holder.bind(this);
      return view;
    }
  }

  // Returns adapter item by position in list.
  public Item getItemAt(int position) {
    // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1, as
    // ArrayList.get does.
    return items.get(position);
  }

  // Regenerate adapter items.
  public void refresh() {
    // Clearing first matters: populateItems only appends, so without it every row would appear
    // twice. notifyDataSetChanged then makes the list re-query counts and views.
    items.clear();
    populateItems();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getId();
  }

  @Override
  public int getViewTypeCount() {
    // Must cover the view types 0 to 3 returned by the items.
    return 4;
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getViewType();
  }

  @Override
  public boolean isEnabled(int position) {
    // Delegates, so header rows answer false and cannot be selected while all other rows can.
    return items.get(position).isEnabled();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Each item inflates or recycles and binds its own row; the LayoutInflater is looked up from
    // the context on every call.
    return items.get(position).
        bindView(convertView, LayoutInflater.from(context), parent);
  }
}
