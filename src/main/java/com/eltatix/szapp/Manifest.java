/*
 * Holds the push-service permission name declared for this application package.
 */
package com.eltatix.szapp;

public final class Manifest
{
  public static final class permission
  {
    public static final String szapp = "getui.permission.GetuiService.com.eltatix.szapp";
  }
}
