/*
 * Mutable bean for one dish: each setter stores its string as given and the matching getter
 * returns it unchanged, so any field never set reads as null.
 */
package com.galdeto.bbyclient.weekfood;

/**
 * One dish of a day: image, name and the meal it belongs to (type).
 */
public class FoodEntity {
    private String img;
    private String name;
    private String type;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
