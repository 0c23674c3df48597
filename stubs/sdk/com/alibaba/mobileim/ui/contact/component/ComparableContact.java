// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A contact in the contact list screen: sortable by its spelling (pinyin of a Chinese name, where
// the system can transliterate it), searchable, and checkable.
package com.alibaba.mobileim.ui.contact.component;

import android.icu.text.Transliterator;
import android.os.Build;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.Locale;

public class ComparableContact implements IYWContact, ISearchable, Comparable<ComparableContact> {
    private String showName;
    private final String userId;
    private final String avatarPath;
    private final String appKey;
    private boolean checked;
    String spell = "";

    public ComparableContact(String showName, String userId, String avatarPath, String appKey) {
        this.showName = showName;
        this.userId = userId;
        this.avatarPath = avatarPath;
        this.appKey = appKey;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    /** Spells the show name in upper-case Latin letters; names the system cannot spell stay as they are. */
    public void generateSpell() {
        String name = showName != null ? showName : "";
        if (Build.VERSION.SDK_INT >= 29) {
            name = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(name);
        }
        spell = name.replace(" ", "").toUpperCase(Locale.US);
    }

    /** The index letter: the first letter of the spelling, or "#" when it does not start with A-Z. */
    String letter() {
        char c = spell.length() > 0 ? spell.charAt(0) : '#';
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** Letters A-Z in order, then "#"; within a letter, by spelling. */
    @Override
    public int compareTo(ComparableContact other) {
        String letter = letter();
        String otherLetter = other.letter();
        if (!letter.equals(otherLetter)) {
            if (letter.equals("#")) {
                return 1;
            }
            if (otherLetter.equals("#")) {
                return -1;
            }
            return letter.compareTo(otherLetter);
        }
        return spell.compareTo(other.spell);
    }
}
