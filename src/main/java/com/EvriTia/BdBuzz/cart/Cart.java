/*
 * Keeps a shopping cart in static state shared across the app: three item lists, each with a
 * running price total, a flat list of item ids and an optional label showing the item count. The
 * constructor resets all of this and binds the label, so it must run before any static add, remove
 * or getter. Until then the lists are null, and only containsId guards against that. Each add or
 * remove logs to analytics, updates one list, the id list and the matching total, then refreshes
 * the label.
 */
package com.EvriTia.BdBuzz.cart;

import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;

import java.util.ArrayList;

public class Cart
{
    private static TextView countLabel;
    private static ArrayList firstItems;
    private static ArrayList secondItems;
    private static ArrayList thirdItems;
    private static ArrayList itemIds;
    private static double firstTotal;
    private static double secondTotal;
    private static double thirdTotal;

    public Cart(TextView label)
    {
        itemIds = new ArrayList();
        firstItems = new ArrayList();
        thirdItems = new ArrayList();
        secondItems = new ArrayList();
        firstTotal = 0.0;
        secondTotal = 0.0;
        thirdTotal = 0.0;
        countLabel = label;
        refreshLabel();
    }

    public static void addFirst(CartItem item)
    {
        AnalyticsTracker.getInstance().logAddToCart(item);
        firstItems.add(item);
        // The id list keeps one entry per add, so adding the same item twice records its id twice.
        itemIds.add(item.itemId);
        firstTotal += item.price;
        refreshLabel();
    }

    public static void addSecond(CartItem item)
    {
        AnalyticsTracker.getInstance().logAddToCart(item);
        secondItems.add(item);
        itemIds.add(item.itemId);
        secondTotal += item.price;
        refreshLabel();
    }

    public static void clearAll()
    {
        AnalyticsTracker.getInstance().logRemoveAllFromCart();
        itemIds = new ArrayList();
        firstItems = new ArrayList();
        secondItems = new ArrayList();
        thirdItems = new ArrayList();
        firstTotal = 0.0;
        secondTotal = 0.0;
        thirdTotal = 0.0;
        refreshLabel();
    }

    /**
     * Returns a new list in the order third, second, first; for example, with first [A] and second
     * [B, C] the result is [B, C, A].
     */
    public static ArrayList getAllItems()
    {
        ArrayList result = new ArrayList();
        result.addAll(thirdItems);
        result.addAll(secondItems);
        result.addAll(firstItems);
        return result;
    }

    /**
     * The getters return the cart's own lists, not copies, so a change made by a caller alters the
     * cart without updating totals or the label.
     */
    public static ArrayList getItemIds()
    {
        return itemIds;
    }

    public static ArrayList getFirstItems()
    {
        return firstItems;
    }

    public static ArrayList getThirdItems()
    {
        return thirdItems;
    }

    public static double getTotal()
    {
        return (firstTotal + secondTotal) + thirdTotal;
    }

    public static ArrayList getSecondItems()
    {
        return secondItems;
    }

    public static int getItemCount()
    {
        return (firstItems.size() + secondItems.size()) + thirdItems.size();
    }

    public static int getFirstCount()
    {
        return firstItems.size();
    }

    public static int getThirdCount()
    {
        return thirdItems.size();
    }

    public static int getSecondCount()
    {
        return secondItems.size();
    }

    public static boolean containsId(int id)
    {
        // Guards against a null id list, so this works even before the constructor has run; id is
        // boxed to Integer for the lookup.
        if (itemIds != null && (itemIds.contains(id)))
        {
            return true;
        }
        return false;
    }

    private static void refreshLabel()
    {
        if (countLabel != null)
        {
            String suffix;

            // With 2 items the label reads "2 Articles" when sizeFlag is 3 or swFlag is at least
            // 1, and just "2" otherwise.
            if (MettanTabActivity.sizeFlag == 3 || MettanTabActivity.swFlag >= 1)
            {
                suffix = " Articles";
            } else
            {
                suffix = "";
            }
            countLabel.setText(getItemCount() + suffix);
        }
    }

    public static void removeFirst(CartItem item)
    {
        AnalyticsTracker.getInstance().logRemoveFromCart(item);
        firstItems.remove(item);
        // Boxing selects remove(Object): for ids [7, 3], removing item 3 deletes the value 3,
        // whereas remove(int) would treat 3 as an index and throw. Only one occurrence is removed.
        itemIds.remove(Integer.valueOf(item.itemId));
        firstTotal -= item.price;
        refreshLabel();
    }

    public static void removeThird(CartItem item)
    {
        AnalyticsTracker.getInstance().logRemoveFromCart(item);
        thirdItems.remove(item);
        itemIds.remove(Integer.valueOf(item.itemId));
        thirdTotal -= item.price;
        refreshLabel();
    }

    public static void removeSecond(CartItem item)
    {
        AnalyticsTracker.getInstance().logRemoveFromCart(item);
        secondItems.remove(item);
        itemIds.remove(Integer.valueOf(item.itemId));
        secondTotal -= item.price;
        refreshLabel();
    }

}
