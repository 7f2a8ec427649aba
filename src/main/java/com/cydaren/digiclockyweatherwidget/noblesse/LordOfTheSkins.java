package com.cydaren.digiclockyweatherwidget.noblesse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps which skins are unlocked. Skins are numbered from 1; a locked skin is unlocked by the
 * daily alarm or by a rewarded video.
 */
public class LordOfTheSkins
{
    /**
     * One entry per skin, in skin order: true for the skins that come unlocked.
     */
    private static final boolean[] UNLOCKED_AT_START = {true, true, true, true, true, false, false, false, false, false};

    private static LordOfTheSkins instance;

    SharedPreferences prefs;
    int orderNumOfSkinToUnlock = -1;

    public static synchronized LordOfTheSkins getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LordOfTheSkins();
        }
        instance.prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        return instance;
    }

    public int getTotalNumOfSkins()
    {
        return UNLOCKED_AT_START.length;
    }

    public boolean isUnlocked(int orderNum)
    {
        return prefs.getBoolean("SkinUnlocked" + orderNum, UNLOCKED_AT_START[orderNum - 1]);
    }

    public boolean isThereAnyLockedSkin()
    {
        return findNextOrderNumOfSkinToUnlock() > 0;
    }

    /**
     * The lowest locked skin number, or -1 when every skin is unlocked.
     */
    public int findNextOrderNumOfSkinToUnlock()
    {
        for (int orderNum = 1; orderNum <= getTotalNumOfSkins(); orderNum++)
        {
            if (!isUnlocked(orderNum))
            {
                return orderNum;
            }
        }
        return -1;
    }

    public void setOrderNumOfSkinToUnlock(int orderNum)
    {
        orderNumOfSkinToUnlock = orderNum;
    }

    /**
     * Unlocks and stores the skin given last to setOrderNumOfSkinToUnlock.
     */
    public void unlockSkin()
    {
        if (orderNumOfSkinToUnlock > 0)
        {
            prefs.edit().putBoolean("SkinUnlocked" + orderNumOfSkinToUnlock, true).apply();
        }
    }

    /**
     * Older versions unlocked skins in order and kept only how far they got, under
     * NumberOfUnlockedBackgrounds; those skins are carried over as unlocked.
     */
    public void updateOldUsersData(Context context)
    {
        SharedPreferences oldPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        if (oldPrefs.contains("NumberOfUnlockedBackgrounds"))
        {
            int numOfUnlocked = Math.min(oldPrefs.getInt("NumberOfUnlockedBackgrounds", 0), getTotalNumOfSkins());
            SharedPreferences.Editor editor = oldPrefs.edit();
            for (int orderNum = 1; orderNum <= numOfUnlocked; orderNum++)
            {
                editor.putBoolean("SkinUnlocked" + orderNum, true);
            }
            editor.remove("NumberOfUnlockedBackgrounds");
            editor.apply();
        }
    }
}
