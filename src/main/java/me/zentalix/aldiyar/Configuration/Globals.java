/*
 * Holds a fixed table of sections as an enum and answers lookups on it: by identifier, by name, by
 * children, and by position in an array. The drawer and the pager both take MAIN_SECTIONS through
 * GetMainSection, and the drawer reverses it with Reverse, so an index from GetSectionIndex
 * depends on which order the caller holds. It also reports network state and the external files
 * folder. Its preference reads and writes go through Configuration, so both classes share one
 * preference file.
 */
package me.zentalix.aldiyar.Configuration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * The app's sections: each one's identifier (the news API's category id), its Arabic name and
 * its parent, and the helpers that read that table.
 */
public class Globals {

    /**
     * Top-level entries have a null parent. Each shown sub-section identifier is its parent's
     * identifier times ten plus a count, for example 22 under 2. Entries that are not news
     * categories start at 10000. Declaration order is the order in which GetSubSections returns
     * children.
     */
    public enum Section {
        SECTIONFIRSTPAGE(1, "الصفحة الأولى", null),
        SECTIONPOLITICS(2, "سياسة", null),
        SECTIONPOLITICSLEBANON(21, "لبنان", SECTIONPOLITICS),
        SECTIONPOLITICSARAB(22, "عربي", SECTIONPOLITICS),
        SECTIONPOLITICSWORLD(23, "دولي", SECTIONPOLITICS),
        SECTIONPOLITICSLATESTNEWS(24, "آخر الأخبار السياسية", SECTIONPOLITICS),
        SECTIONECONOMY(3, "اقتصاد", null),
        SECTIONECONOMYLOCAL(31, "اقتصاد محلي", SECTIONECONOMY),
        SECTIONECONOMYWORLD(32, "اقتصاد دولي", SECTIONECONOMY),
        SECTIONSPORTS(4, "رياضة", null),
        SECTIONCULTURE(5, "ثقافة", null),
        SECTIONHEADLINE(6, "آخر الأخبار", null),
        SECTIONFAVORITES(10000, "المفضلة", null),
        PUBLICATIONS(10001, "صفحات الجريدة", null),
        SETTINGS(10002, "الإعدادات", null);

        final int identifier;
        final String name;
        final Section parent;

        Section(int identifier, String name, Section parent) {
            this.identifier = identifier;
            this.name = name;
            this.parent = parent;
        }
    }

    /**
     * The pager's pages, in order; the last one is the headline page.
     */
    static final Section[] MAIN_SECTIONS = {Section.SECTIONFIRSTPAGE, Section.SECTIONPOLITICS,
            Section.SECTIONECONOMY, Section.SECTIONSPORTS, Section.SECTIONCULTURE, Section.SECTIONHEADLINE};

    public static int GetSectionIdentifier(Section section) {
        return section.identifier;
    }

    public static Section getSection(int identifier) {
        // Scans every constant in declaration order and returns the first match, or null for an
        // unknown identifier such as 7.
        for (Section section : Section.values())
            if (section.identifier == identifier)
                return section;
        return null;
    }

    /**
     * An identifier outside the table has no name and gives "".
     */
    public static String GetName(int identifier) {
        Section section = getSection(identifier);
        return section == null ? "" : section.name;
    }

    public static Section[] GetMainSection() {
        // Returns a copy, so a caller that reverses or edits its array leaves the shared
        // MAIN_SECTIONS untouched.
        return MAIN_SECTIONS.clone();
    }

    public static Section[] GetSubSections(Section section) {
        ArrayList<Section> subSections = new ArrayList<>();
        // A null section matches no candidate and gives an empty array; SECTIONPOLITICS gives the
        // entries 21, 22, 23 and 24 in that order.
        for (Section candidate : Section.values())
            if (section != null && candidate.parent == section)
                subSections.add(candidate);
        return subSections.toArray(new Section[0]);
    }

    /**
     * -1 when the section is not in the array.
     */
    public static int GetSectionIndex(Section[] sections, Section section) {
        for (int i = 0; i < sections.length; i++)
            if (sections[i] == section)
                return i;
        return -1;
    }

    public static Section[] Reverse(Section[] sections) {
        // Writes into a new array and leaves the input unchanged; for [A, B, C], A lands at index
        // 2 and C at index 0.
        Section[] reversed = new Section[sections.length];
        for (int i = 0; i < sections.length; i++)
            reversed[sections.length - 1 - i] = sections[i];
        return reversed;
    }

    /**
     * The app's own folder on external storage, where the downloaded issues go.
     */
    public static String GetApplicationPhysicalPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call gives null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String ReadSharedPreferences(Context context, String key, String defaultValue) {
        return Configuration.ReadSharedPreferences(context, key, defaultValue);
    }

    public static void SaveToSharedPreferences(Context context, String key, String value) {
        Configuration.SaveToSharedPreferences(context, key, value);
    }
}
