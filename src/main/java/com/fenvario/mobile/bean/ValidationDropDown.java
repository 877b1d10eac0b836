/*
 * Pairs a category and a subcategory name, each with its integer id; public fields only, no logic.
 */
package com.fenvario.mobile.bean;

public class ValidationDropDown {
    public String CATEGORY;
    public int CATEGORY_ID;
    public String SUBCATEGORY;
    public int SUBCATEGORY_ID;
}
