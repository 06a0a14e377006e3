package com.belravel.concessions.core.data.model;

import java.util.List;

/**
 * A menu item; its child items are its customisations. With singleChoice exactly one child is
 * chosen (replacing the other), a stringCustomization child takes free text.
 */
public class MenuItem {
    private String uuid;
    private boolean isDefault;
    private boolean singleChoice;
    private boolean stringCustomization;
    private List<MenuItem> childItems;
    private Product product;

    public String getUUID() {
        return uuid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public boolean isStringCustomization() {
        return stringCustomization;
    }

    public List<MenuItem> getChildItems() {
        return childItems;
    }

    public Product getProduct() {
        return product;
    }

    public static class Product {
        private String name;
        private String imageURL;
        private float price;

        public String getName() {
            return name;
        }

        public String getImageURL() {
            return imageURL;
        }

        public float getPrice() {
            return price;
        }
    }
}
