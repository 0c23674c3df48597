// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The letter index of a sorted contact list: one section per index letter, in list order.
package com.alibaba.mobileim.ui.contact.component;

import java.util.ArrayList;
import java.util.List;

public class ModelIndexer {
    private final List<ComparableContact> contacts;
    private final List<String> sections = new ArrayList<String>();
    private final List<Integer> sectionPositions = new ArrayList<Integer>();
    private final List<Integer> positionSections = new ArrayList<Integer>();

    public ModelIndexer(List<ComparableContact> contacts) {
        this.contacts = contacts;
        updateIndexer();
    }

    /** Rebuilds the sections after the list changed. */
    public void updateIndexer() {
        sections.clear();
        sectionPositions.clear();
        positionSections.clear();
        for (int i = 0; i < contacts.size(); i++) {
            String letter = contacts.get(i).letter();
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
            positionSections.add(sections.size() - 1);
        }
    }

    public int getPositionForSection(int section) {
        return section >= 0 && section < sectionPositions.size() ? sectionPositions.get(section) : -1;
    }

    public int getSectionForPosition(int position) {
        return position >= 0 && position < positionSections.size() ? positionSections.get(position) : -1;
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    /** The section of an index letter, or -1 when no contact is under it. */
    public int getSectionForItem(String letter) {
        return sections.indexOf(letter);
    }
}
