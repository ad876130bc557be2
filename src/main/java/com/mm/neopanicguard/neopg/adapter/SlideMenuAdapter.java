/*
 * Builds the slide-out menu rows once, in the constructor, and renders them as list rows. Rows go
 * in a fixed order: contacts (only when the remote config has feature "ec"), profile, an evidence
 * row when the session settings enable it, one row per dynamic button from those settings, then
 * the caller's bottom items. The index getters and is* checks let the host map a clicked position
 * back to a menu entry, and getView reports clicks by position to the registered listener.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.OAuthAppDynamicMenuButton;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.SingleLineTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SlideMenuAdapter extends BaseAdapter {

    /**
     * Sentinel results of getJourneyIndex and getMeetingIndex when that row is absent; isDynamic,
     * isEvidence and getUrlForButton treat them, and -1, as no row.
     */
    private static final int JOURNEY_ID = -3;
    private static final int MEETING_ID = -2;
    /**
     * Receives the clicked row's position; it must be set before any row is clicked, because the
     * click handler calls it without a null check.
     */
    private OnClickToItemListener onClickToItemListner;
    private Context context;
    private final int backgroundColor;
    /**
     * Title lists and icon arrays are parallel: entry i of a title list pairs with entry i of its
     * icon array.
     */
    private List<Integer> topMenuStaticItemTitleOrder;
    private List<Integer> bottomMenuStaticItemTitleOrder;
    private int[] topMenuStaticItemIcons;
    private int[] bottomMenuStaticItemIcons;

    /**
     * Menu rows in display order; a row's index here is the position passed to getView and to the
     * listener.
     */
    ArrayList<ItemClass> itemClasses;

    public interface OnClickToItemListener {
        void selectedItemPosition(int position);
    }

    public void setOnClickToItemListner(OnClickToItemListener onClickToItemListner) {
        this.onClickToItemListner = onClickToItemListner;
    }

    /**
     * bottomMenuStaticItemIcons needs at least as many entries as bottomMenuStaticItemTitleOrder,
     * or the last loop throws ArrayIndexOutOfBoundsException.
     */
    public SlideMenuAdapter(Context context,
                            int backgroundColor,
                            List<Integer> bottomMenuStaticItemTitleOrder,
                            int[] bottomMenuStaticItemIcons) {

        topMenuStaticItemTitleOrder = Arrays.asList(R.string.menu_array_contacts, R.string.menu_array_profile);

        topMenuStaticItemIcons = new int[]{R.drawable.ic_menu_friends,
                R.drawable.ic_menu_profile};
        itemClasses = new ArrayList<>();
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.bottomMenuStaticItemTitleOrder = bottomMenuStaticItemTitleOrder;
        this.bottomMenuStaticItemIcons = bottomMenuStaticItemIcons;

        // Contacts is added only when feature "ec" is present, so every later row may shift by
        // one; without it, profile sits at 0 instead of 1.
        for (int i = 0; i < topMenuStaticItemTitleOrder.size(); i++) {
            if(topMenuStaticItemTitleOrder.get(i) == R.string.menu_array_contacts) {
                RemoteConfig_ rc = RemoteConfig_.getInstance_(Session.context);
                if(rc.hasFeature("ec")) {
                    itemClasses.add(new ItemClass(topMenuStaticItemTitleOrder.get(i), null, topMenuStaticItemIcons[i], null));
                }
            } else{
                itemClasses.add(new ItemClass(topMenuStaticItemTitleOrder.get(i), null, topMenuStaticItemIcons[i], null));
            }
        }
        // The settings data is dereferenced without a null check, so the session must already hold
        // it when the adapter is built.
        SettingsResponse.SettingsData settingsData = Session.getInstance().getSettingsData();
        if (settingsData.enable_evidences) {
            // A title and icon resource of -1 make getView use evidences_button_name and
            // evidences_drawable instead.
            ItemClass itemClass = new ItemClass(-1, settingsData.evidences_button_name, -1, settingsData.evidences_drawable);
            itemClass.isEvidence = true;
            itemClasses.add(itemClass);
        }
        List<OAuthAppDynamicMenuButton> dynamicButtons = settingsData.getDynamicButtons();
        if (dynamicButtons != null) {
            for (OAuthAppDynamicMenuButton btn : dynamicButtons) {
                // Dynamic rows have no drawable, so getView loads their icon from mDrawableUrl.
                ItemClass itemClass = new ItemClass(-1, btn.getName(), -1, null);
                itemClass.isDynamic = true;
                itemClass.urlForButton = btn.getLink();
                itemClass.mDrawableUrl = btn.getIcon();
                itemClasses.add(itemClass);
            }
        }
        for (int i = 0; i < bottomMenuStaticItemTitleOrder.size(); i++) {
            itemClasses.add(new ItemClass(bottomMenuStaticItemTitleOrder.get(i), null, bottomMenuStaticItemIcons[i], null));
        }
    }

    /**
     * Each lookup scans in row order and returns the first row whose title resource matches, or -1
     * when none does; indexOf finds that same object because ItemClass keeps identity equality.
     * Example: contacts hidden, evidence off, no dynamic buttons and bottom titles [home,
     * settings] give rows [profile, home, settings], so this returns 1.
     */
    public int getHomeIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_home)
                return itemClasses.indexOf(itemClass);
        }
        return -1;


    }

    public int getProfileIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_profile)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public int getJourneyIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_journey)
                return itemClasses.indexOf(itemClass);
        }
        // This falls back to JOURNEY_ID (-3), not -1, so a caller checking for -1 would not see a
        // missing journey row.
        return JOURNEY_ID;
    }

    public int getContactsIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_contacts)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public int getMeetingIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_meeting)
                return itemClasses.indexOf(itemClass);
        }
        // This falls back to MEETING_ID (-2). Like the journey lookup, it does not return -1.
        return MEETING_ID;
    }

    public int getSettingsIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_settings)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public int getSupportIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_support)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public int getExitIndex() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.menu_array_exit)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public int getWalletPosition() {
        for (ItemClass itemClass : itemClasses) {
            if (itemClass.textInt == R.string.home_file_wallet)
                return itemClasses.indexOf(itemClass);
        }
        return -1;
    }

    public boolean isHome(int i) {
        return i == getHomeIndex();
    }

    public boolean isProfile(int i) {
        return i == getProfileIndex();
    }

    public boolean isJourney(int i) {
        return i==getJourneyIndex();
    }

    public boolean isContacts(int i) {
        return i == getContactsIndex();
    }

    public boolean isMeeting(int i) {
        return i==getMeetingIndex();
    }

    // -1 and the meeting/journey fallback ids are not treated as list positions
    public boolean isDynamic(int i) {
        // The fallback ids lie outside the list, so no real row is skipped. Any other position
        // outside the list throws.
        return (i == -1 || i == MEETING_ID || i == JOURNEY_ID) ? false : itemClasses.get(i).isDynamic;
    }

    public boolean isEvidence(int i) {
        return (i == -1 || i == MEETING_ID || i == JOURNEY_ID) ? false : itemClasses.get(i).isEvidence;
    }

    public boolean isSettings(int i) {
       return i == getSettingsIndex();
    }

    public boolean isWallet(int i) {
        return i == getWalletPosition();
    }
    /**
     * The i>=0 guard stops -1 from matching when there is no support row, since getSupportIndex
     * then also returns -1.
     */
    public boolean isSupport(int i){
        return i>=0 && i==getSupportIndex();
    }
    public boolean isExit(int i){
        return i == getExitIndex();
    }

    /**
     * Returns the dynamic button's link, or "" for the sentinels and for any non-dynamic row.
     */
    public String getUrlForButton(int i) {
        return (i == -1 || i == MEETING_ID || i == JOURNEY_ID) ? "" : itemClasses.get(i).isDynamic ? itemClasses.get(i).urlForButton : "";
    }

    @Override
    public int getCount() {
        return itemClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Title comes from textInt when it is set, otherwise textString; the icon comes from
     * drawableInt, then drawable or a remote URL, all tinted in the primary text color.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final ItemClass itemClass = itemClasses.get(position);
        View inflateView = inflater.inflate(R.layout.item_menu_list, null);
        final ImageView menuIcon = (ImageView) inflateView.findViewById(R.id.menu_icon);
        TextView textView = (TextView) inflateView.findViewById(R.id.textView4);

        textView.setSelected(true);
        textView.setAllCaps(true);

        final int color = context.getResources().getColor(R.color.primary_text);
        textView.setTextColor(color);

        // A TEXT_SIZE of -1f means unset and the layout's size is kept; any other value is applied
        // in pixels.
        if (SingleLineTextView.TEXT_SIZE != -1f)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SingleLineTextView.TEXT_SIZE);

        if (itemClass.textInt != -1) {
            textView.setText(itemClass.textInt);
        } else {
            textView.setText(itemClass.textString);
        }

        // The resource icon is set first and can be replaced below by drawable or by the remote
        // image.
        if (itemClass.drawableInt != -1) {
            menuIcon.setImageResource(itemClass.drawableInt);
        }
        if(itemClass.drawable != null){
            menuIcon.setImageBitmap(Utils.drawableToBitmap(itemClass.drawable));
        } else {
            String url = itemClass.mDrawableUrl;
            if(url != null && !itemClass.mDrawableUrl.startsWith("https:")){
                url = "https://"+itemClass.mDrawableUrl.replaceFirst("^(http:)?/*", "");
            }
            Glide.with(context)
                    .load(url)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Glide can deliver a cached image inside into(), before getView ends;
                            // posting defers the update so the SRC_IN filter here replaces the
                            // MULTIPLY filter that getView sets last.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    menuIcon.setImageDrawable(resource);
                                    resource.setColorFilter(0xff00ffff, PorterDuff.Mode.MULTIPLY);
                                    menuIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                }
                            });
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {

                        }
                    });
        }
        // Each row starts with a MULTIPLY tint in the primary text color; remotely loaded icons
        // later switch to SRC_IN.
        menuIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickToItemListner.selectedItemPosition(position);

            }
        });
        parent.getParent();
        return inflateView;
    }

    /**
     * textInt and drawableInt hold resource ids, with -1 meaning unset; isDynamic, isEvidence,
     * urlForButton and mDrawableUrl are set after construction for evidence and dynamic rows.
     */
    public static class ItemClass {
        int textInt;
        String textString;
        int drawableInt;
        Drawable drawable;
        String mDrawableUrl;
        boolean isDynamic = false;
        boolean isEvidence = false;
        String urlForButton = null;

        public ItemClass(int textInt, String textString, int drawableInt, Drawable drawable) {
            this.textInt = textInt;
            this.textString = textString;
            this.drawableInt = drawableInt;
            this.drawable = drawable;
        }
    }

}
