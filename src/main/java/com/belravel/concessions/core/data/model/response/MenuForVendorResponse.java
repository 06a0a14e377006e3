/*
 * Holds one vendor's menu as read-only data: the vendor, its ordered sections, and display options
 * whose single flag says whether sections may collapse.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.MenuSection;
import com.belravel.concessions.core.data.model.Vendor;

import java.util.List;

public class MenuForVendorResponse {
    private Vendor vendor;
    private DisplayOptions displayOptions;
    private List<MenuSection> sections;

    public Vendor getVendor() {
        return vendor;
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public List<MenuSection> getSections() {
        return sections;
    }

    public static class DisplayOptions {
        /**
         * A primitive, so it reads false whenever it is never set.
         */
        private boolean sectionsCollapsible;

        public boolean isSectionsCollapsible() {
            return sectionsCollapsible;
        }
    }
}
