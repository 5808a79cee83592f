/*
 * Tracks which stored child profile is the chosen one: its uid is kept in Prefs, and the matching
 * record from the child data helper is cached in a static field. Every getter reads the cached
 * record through loadChosenChild(false) and falls back to a default when there is none.
 * saveChosenChildId() and reloadChosenChild() force a fresh lookup. ensureChosenChild() is the
 * setup call: it runs a one-time migration of older preference values and creates a blank profile
 * when no record exists.
 */
package com.melnodex.child.story.ui.util.child;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.DefaultCoverPicker;

import lib.common.base.util.Prefs;

public class ChildGrade {
    private static final String CHOSEN_CHILD_KEY = "KEY_CHOOSED_CHILD";
    /**
     * Set to true once a lookup has run, even if it found nothing, so a null result stays cached
     * until a forced reload.
     */
    private static boolean chosenLoaded;
    private static DefaultCoverPicker chosenChild;

    private static void migrateLegacyPrefs() {
        boolean migrated = Prefs.getBoolean("migrate_child", false);
        if (migrated) {
            return;
        }
        // The flag is written before the legacy sex is checked, so the migration runs at most once
        // even when there is nothing to migrate.
        Prefs.putBoolean("migrate_child", true);
        int globalSex = Prefs.getInt("global_sex", -1);
        if (globalSex < 0) {
            return;
        }
        DefaultCoverPicker child = new DefaultCoverPicker();
        // The new uid is the current time in seconds, and the rank is a random value from 0 to 4.
        long time = System.currentTimeMillis() / 1000;
        child.setUid(time);
        child.setRank(new Random().nextInt(5));
        child.setIndex(globalSex);
        int grade = Prefs.getInt("global_grade", -1);
        int year = Prefs.getInt("SP_BIRTHDAY_YEAR", -1);
        int month = Prefs.getInt("SP_BIRTHDAY_MONTH", -1);
        if (year != -1 && month != -1) {
            int birthday = Prefs.getInt("SP_BIRTHDAY_YEAR", Calendar.getInstance().get(1) - 3);
            int seq = Prefs.getInt("SP_BIRTHDAY_MONTH", 6);
            child.setPageSize(birthday);
            child.setCount(seq);
            child.setTotal(grade);
        } else {
            child.setTotal(grade);
        }
        // Saving the record and then storing its uid makes the migrated record the chosen one and
        // reloads the cache.
        ContentManager.getInstance().getChildDataHelper().saveChild(child);
        saveChosenChildId(child.getUid());
    }

    public static String getChosenAgeLabel() {
        return getAgeRangeLabel(getChosenAgeIndex());
    }

    public static long getChosenChildId() {
        return Prefs.getLong(CHOSEN_CHILD_KEY, 0L);
    }

    private static DefaultCoverPicker findChosenChild() {
        List<DefaultCoverPicker> data = ContentManager.getInstance().getChildDataHelper().getRecentChildren();
        if (data == null || data.size() == 0) {
            return null;
        }
        long chosenChildId = getChosenChildId();
        // An unset id (0), or one that matches no recent record, falls back to the first record in
        // the list.
        if (chosenChildId == 0) {
            return data.get(0);
        }
        for (DefaultCoverPicker child : data) {
            if (child.getUid() == chosenChildId) {
                return child;
            }
        }
        return data.get(0);
    }

    public static DefaultCoverPicker getChosenChild() {
        return loadChosenChild(false);
    }

    private static DefaultCoverPicker loadChosenChild(boolean force) {
        if (force || !chosenLoaded) {
            chosenChild = findChosenChild();
            chosenLoaded = true;
        }
        return chosenChild;
    }

    public static int getChosenAgeIndex() {
        DefaultCoverPicker child = getChosenChild();
        return child == null ? -1 : child.getTotal();
    }

    public static int getChosenBirthOr(int defaultVale) {
        DefaultCoverPicker child = getChosenChild();
        return child != null ? child.getCount() : defaultVale;
    }

    public static String getChosenName() {
        DefaultCoverPicker child = getChosenChild();
        return child == null ? "" : child.getTitle();
    }

    public static int getChosenSex() {
        DefaultCoverPicker child = getChosenChild();
        return child == null ? -1 : child.getIndex();
    }

    public static int getChosenGradeOr(int defaultVale) {
        DefaultCoverPicker child = getChosenChild();
        return child != null && child.getPageSize() != 0 ? child.getPageSize() : defaultVale;
    }

    public static void ensureChosenChild() {
        migrateLegacyPrefs();
        loadChosenChild(true);
        // A new blank profile has sex index -1 and age index -1, so getChosenSex() returns -1 and
        // getChosenAgeLabel() gives the 全部 label.
        if (chosenChild == null) {
            DefaultCoverPicker child = new DefaultCoverPicker();
            child.setIndex(-1);
            child.setTotal(-1);
            long time = System.currentTimeMillis() / 1000;
            child.setUid(time);
            child.setRank(new Random().nextInt(5));
            ContentManager.getInstance().getChildDataHelper().saveChild(child);
            saveChosenChildId(child.getUid());
        }
    }

    public static void reloadChosenChild() {
        loadChosenChild(true);
    }

    public static void saveChosenChildId(long id) {
        Prefs.putLong(CHOSEN_CHILD_KEY, id);
        reloadChosenChild();
    }

    /**
     * The setters change only the cached record in memory; nothing here saves it to the child data
     * helper.
     */
    public static void setChosenGrade(int grade) {
        DefaultCoverPicker child = getChosenChild();
        if (child != null) {
            child.setTotal(grade);
        }
    }

    public static void setChosenSex(int sex) {
        DefaultCoverPicker child = getChosenChild();
        if (child != null) {
            child.setIndex(sex);
        }
    }

    /**
     * Maps an age index to its label: 0 to 5 each have their own text, while -1 and any other
     * value fall to 全部, so 3 gives 3-5岁.
     */
    public static String getAgeRangeLabel(int filter) {
        String value;
        switch (filter) {
            default:
            case -1:
                value = "全部";
                break;
            case 0:
                value = "胎教";
                break;
            case 1:
                value = "0-1岁";
                break;
            case 2:
                value = "1-3岁";
                break;
            case 3:
                value = "3-5岁";
                break;
            case 4:
                value = "5-7岁";
                break;
            case 5:
                value = "7岁+";
                break;
        }
        return value;
    }
}
