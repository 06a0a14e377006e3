package com.belravel.nba.mobileapp;

/** Ids of the data-binding variables (normally generated); the binding classes use offer = 3. */
public class BR {
  public static final int _all = 0;
  public static final int customTab = 1;
  public static final int item = 2;
  public static final int offer = 3;
  public static final int page = 4;
  public static final int player = 5;
  public static final int slide = 6;
  public static final int style = 7;
  public static final int tab = 8;
}
