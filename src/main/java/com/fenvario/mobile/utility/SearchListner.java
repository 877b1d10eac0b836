package com.fenvario.mobile.utility;

/**
 * Search callback that receives the keyword and a Refresh flag.
 */
public abstract class SearchListner {
    public abstract void onSearch(String Keyword, boolean Refresh);

}//end of class
